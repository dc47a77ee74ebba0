package com.amazon.support.channels;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

/**
 * A class with 2 implementations, one built on {@link java.nio.channels.SocketChannel} for TCP,
 * and the other built on {@link java.nio.channels.DatagramChannel} for UDP.
 */
public abstract class FramedSocketChannel {
    
    /**
     * Opens a new socket channel, based on the given transport.
     * 
     * @param tcp
     *          true if tcp transport is used
     * @return a new socket instance
     * @throws IOException
     */
    public static FramedSocketChannel open(boolean tcp) throws IOException {
        return tcp ? new FramedTcpSocketChannel(SocketChannel.open())
                   : new UdpSocketChannel(DatagramChannel.open());
    }
    
    /**
     * Exposed so callers can register the channel with a Selector; both subclasses return their
     * underlying NIO channel.
     */
    public abstract SelectableChannel getChannel();
    
    public abstract boolean connect(SocketAddress remote) throws IOException;
    
    /**
     * Returns a negative value at end of stream, 0 while a frame is still incomplete, and the
     * frame length once a whole frame is in the buffer.
     */
    public abstract int readFrame(ByteBuffer buffer) throws IOException;
    
    public abstract int writeFrame(ByteBuffer buffer) throws IOException;
}
