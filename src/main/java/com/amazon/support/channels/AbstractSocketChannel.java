package com.amazon.support.channels;

import com.amazon.support.ILogger;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionBuilder;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

/**
 * A connection to the server over a non-blocking SocketChannel. Once reading has started, the
 * reader thread calls read() when the channel has data, and the data goes to the callback.
 */
public abstract class AbstractSocketChannel {

    /** Makes the exceptions of the channels (messages component 8). */
    public static final ExceptionBuilder EXCEPTION_BUILDER = new ExceptionBuilder(8);

    /**
     * The starting capacity of the read buffer. deliver() doubles it whenever leftover data fills
     * it.
     */
    private static final int BUFFER_SIZE = 16384;

    protected final SocketChannel m_channel;

    protected final ILogger m_log;

    /** Longest wait for the server while connecting, in milliseconds; 0 for no limit. */
    protected final int m_timeoutMs;

    /** Data read and not yet taken by the callback; in write mode. */
    protected ByteBuffer m_readBuffer = ByteBuffer.allocate(BUFFER_SIZE);

    /** Guards the writes, made by the client and by the reader thread (keep-alive). */
    protected final Object m_writeLock = new Object();

    /** Selector for the waits of this class, apart from the reader thread's. */
    private final Selector m_waitSelector;

    private ISocketChannelReadCallback m_callback;

    protected AbstractSocketChannel(SocketChannel channel, int timeoutMs, ILogger log)
        throws ErrorException {
        m_channel = channel;
        m_timeoutMs = timeoutMs;
        m_log = log;
        try {
            // Non-blocking mode makes reads and writes return at once. Every wait goes through a
            // selector, so it can have a time limit.
            channel.configureBlocking(false);
            m_waitSelector = channel.provider().openSelector();
        } catch (IOException e) {
            // The channel is closed here because no object owns it once this constructor throws.
            close(channel);
            throw error("cannot set up the socket: " + e, e);
        }
    }

    /**
     * Takes over the connection of another channel (which is no longer used).
     */
    protected AbstractSocketChannel(AbstractSocketChannel other) {
        m_channel = other.m_channel;
        m_timeoutMs = other.m_timeoutMs;
        m_log = other.m_log;
        // The wait selector is shared, so closing the other channel closes it too. The other
        // channel's read buffer is not carried over.
        m_waitSelector = other.m_waitSelector;
    }

    public SocketChannel getSocketChannel() {
        return m_channel;
    }

    /**
     * Reads what the socket has and hands the data to the callback.
     */
    public abstract void read() throws ErrorException;

    /**
     * Sends the whole buffer; several threads may write at once.
     *
     * @return the number of bytes sent
     */
    public abstract int write(ByteBuffer buffer) throws ErrorException;

    /**
     * Starts the reading of the reader thread.
     *
     * @param callback receives the data read
     * @return a selector with this channel registered for reading
     */
    public Selector startReading(ISocketChannelReadCallback callback) throws ErrorException {
        m_callback = callback;
        try {
            // The reader thread gets a selector of its own, separate from the one await() locks.
            Selector selector = m_channel.provider().openSelector();
            m_channel.register(selector, SelectionKey.OP_READ);
            return selector;
        } catch (IOException e) {
            throw error("cannot register the socket: " + e, e);
        }
    }

    public void close() {
        close(m_waitSelector);
        close(m_channel);
    }

    /**
     * Hands the data read to the callback. What it leaves is kept before the next data, in a
     * larger buffer when it fills this one.
     */
    protected void deliver() throws ErrorException {
        // Flip to read mode for the callback. compact() then moves its leftovers to the start,
        // back in write mode.
        m_readBuffer.flip();
        if (m_readBuffer.hasRemaining()) {
            m_callback.read(m_readBuffer);
        }
        m_readBuffer.compact();
        // Leftovers that fill the buffer, such as 16384 bytes of an unfinished message, make it
        // grow to 32768 bytes so the next read has room.
        if (!m_readBuffer.hasRemaining()) {
            m_readBuffer = enlarge(m_readBuffer);
        }
    }

    /**
     * @return a buffer of twice the capacity holding the data of the given one (in write mode)
     */
    protected static ByteBuffer enlarge(ByteBuffer buffer) {
        // Flip so the data written so far is copied. The new buffer is in write mode after put().
        buffer.flip();
        return ByteBuffer.allocate(2 * buffer.capacity()).put(buffer);
    }

    /**
     * Reads what the socket has (possibly nothing).
     *
     * @throws ErrorException CHANNEL_SERVER_CLOSED at the end of the stream or on a failure
     */
    protected int readChannel(ByteBuffer buffer) throws ErrorException {
        int n;
        try {
            n = m_channel.read(buffer);
        } catch (IOException e) {
            throw EXCEPTION_BUILDER.createGeneralException(
                SocketChannelMessageKey.CHANNEL_SERVER_CLOSED, e);
        }
        // -1 is the end of the stream: the server closed its side.
        if (n < 0) {
            throw EXCEPTION_BUILDER.createGeneralException(
                SocketChannelMessageKey.CHANNEL_SERVER_CLOSED.name());
        }
        return n;
    }

    /**
     * Reads at least one byte into the buffer, waiting up to the connect timeout.
     */
    protected void fill(ByteBuffer buffer) throws ErrorException {
        // Waits only when nothing was read. With a timeout of 0 it may wait forever.
        while (0 == readChannel(buffer)) {
            await(SelectionKey.OP_READ, m_timeoutMs, "reading");
        }
    }

    /**
     * Writes the whole buffer, waiting while the socket cannot take more. The caller holds
     * m_writeLock.
     */
    protected void writeFully(ByteBuffer buffer) throws ErrorException {
        try {
            while (buffer.hasRemaining()) {
                // A full send buffer makes write return 0. The thread then waits for room, with no
                // time limit.
                if (0 == m_channel.write(buffer)) {
                    await(SelectionKey.OP_WRITE, 0, "writing");
                }
            }
        } catch (IOException e) {
            throw EXCEPTION_BUILDER.createGeneralException(
                SocketChannelMessageKey.CHANNEL_SERVER_CLOSED, e);
        }
    }

    /**
     * Waits until the channel is ready for the operations.
     *
     * @param timeoutMs the longest wait, 0 for no limit
     * @param what      the step waited for, for the timeout error
     */
    protected void await(int ops, int timeoutMs, String what) throws ErrorException {
        // One selector serves all waiters, so the waits are taken one at a time.
        synchronized (m_waitSelector) {
            try {
                // The channel is registered on the first wait; later waits only change the
                // operations.
                SelectionKey key = m_channel.keyFor(m_waitSelector);
                if (null == key) {
                    m_channel.register(m_waitSelector, ops);
                } else {
                    key.interestOps(ops);
                }
                int n = m_waitSelector.select(timeoutMs);
                // The selected keys are cleared so that each wait starts from an empty set.
                m_waitSelector.selectedKeys().clear();
                // No ready key under a limit means the time ran out. With no limit, the callers
                // loop and wait again.
                if (0 == n && 0 < timeoutMs) {
                    throw error(what + " timed out after " + timeoutMs + " ms", null);
                }
            } catch (IOException | ClosedSelectorException e) {
                // A selector closed by close() ends the wait with this error.
                throw error(what + ": " + e, e);
            }
        }
    }

    /**
     * @return CHANNEL_GENERAL_ERR with the text
     */
    protected static ErrorException error(String text, Throwable cause) {
        return EXCEPTION_BUILDER.createGeneralException(
            SocketChannelMessageKey.CHANNEL_GENERAL_ERR, text, cause);
    }

    private static void close(Closeable closeable) {
        try {
            // Errors on close are ignored; nothing more can be done with the resource.
            closeable.close();
        } catch (IOException e) {
            // Closing anyway.
        }
    }
}
