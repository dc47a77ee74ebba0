/*
 * Adapts a DatagramChannel to the framed channel API. Each datagram is already one frame, so reads
 * and writes pass straight through with no length prefix.
 */
package com.amazon.support.channels;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;

/**
 * UDP version of FramedSocketChannel.
 */
class UdpSocketChannel extends FramedSocketChannel {
    private final DatagramChannel m_channel;
    
    UdpSocketChannel(DatagramChannel channel) throws IOException {
        m_channel = channel;
    }


    @Override
    public SelectableChannel getChannel() {
        return m_channel;
    }


    @Override
    public boolean connect(SocketAddress remote) throws IOException {
        m_channel.connect(remote);
        // A datagram connect only fixes the peer address with no handshake, so it is finished on
        // return.
        return true; // UDP connect is always done
    }


    @Override
    public int readFrame(ByteBuffer buffer) throws IOException {
        // One read takes at most one datagram, and bytes beyond the buffer's remaining space are
        // dropped.
        return m_channel.read(buffer);
    }


    @Override
    public int writeFrame(ByteBuffer buffer) throws IOException {
        return m_channel.write(buffer);
    }

}
