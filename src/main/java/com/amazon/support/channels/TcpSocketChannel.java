package com.amazon.support.channels;

import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;

import javax.net.SocketFactory;

/**
 * A plain TCP connection to the server.
 */
public class TcpSocketChannel extends AbstractSocketChannel {

    /**
     * Connects to the server.
     *
     * @param timeoutMs the longest wait for the server while connecting, 0 for no limit
     * @param keepAlive whether TCP keep-alive is on
     * @param factory   makes the socket, or null; its createSocket() must give an unconnected
     *                  socket that has a SocketChannel (as SocketChannel.open().socket() does)
     */
    public TcpSocketChannel(
        String host,
        int port,
        int timeoutMs,
        boolean keepAlive,
        SocketFactory factory,
        ILogger log) throws ErrorException {
        // open() runs before the super constructor, which makes the channel non-blocking and
        // closes it if that fails.
        super(open(factory), timeoutMs, log);
        String address = host + ":" + port;
        try {
            m_channel.socket().setKeepAlive(keepAlive);
            // Turns off Nagle's delay, so small protocol messages go out at once.
            m_channel.socket().setTcpNoDelay(true);
            // A channel that is already connected is used as it is. A non-blocking connect that
            // does not complete at once is finished by waiting for OP_CONNECT, under the same
            // timeout.
            if (!m_channel.isConnected() && !m_channel.connect(new InetSocketAddress(host, port))) {
                while (!m_channel.finishConnect()) {
                    await(SelectionKey.OP_CONNECT, timeoutMs, "connecting to " + address);
                }
            }
        } catch (IOException | UnresolvedAddressException e) {
            // Releases the channel and the wait selector on any failure, timeouts included.
            close();
            throw error("cannot connect to " + address + ": " + e, e);
        } catch (ErrorException e) {
            close();
            throw e;
        }
        LogUtilities.logDebug("Connected to " + address, log);
    }

    /**
     * Reads one byte, waiting up to the connect timeout: the server's answer to an SSLRequest,
     * before the reader thread starts.
     */
    public byte readByte() throws ErrorException {
        ByteBuffer buffer = ByteBuffer.allocate(1);
        fill(buffer);
        // An absolute get, because fill() leaves the buffer in write mode.
        return buffer.get(0);
    }

    @Override
    public void read() throws ErrorException {
        readChannel(m_readBuffer);
        deliver();
    }

    @Override
    public int write(ByteBuffer buffer) throws ErrorException {
        synchronized (m_writeLock) {
            // Counted before writing, because writeFully leaves nothing remaining.
            int n = buffer.remaining();
            writeFully(buffer);
            return n;
        }
    }

    private static SocketChannel open(SocketFactory factory) throws ErrorException {
        try {
            if (null == factory) {
                return SocketChannel.open();
            }
            Socket socket = factory.createSocket();
            // Only a socket with a SocketChannel can be used here. The socket is closed before the
            // error is thrown.
            if (null == socket.getChannel()) {
                socket.close();
                throw error("the socket factory " + factory.getClass().getName()
                    + " makes sockets without a SocketChannel", null);
            }
            return socket.getChannel();
        } catch (IOException e) {
            throw error("cannot open a socket: " + e, e);
        }
    }
}
