package com.amazon.support.channels;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SocketChannel;

/**
 * TCP version of FramedSocketChannel.
 */
class FramedTcpSocketChannel extends FramedSocketChannel {
    private final SocketChannel m_channel;
    
    /**
     * A buffer, 2 bytes long, holding the frame length used for reads,
     * if the frame size is < 65536 bytes.
     */
    private final ByteBuffer m_lenBuf = ByteBuffer.allocate(Short.SIZE / 8);
    
    /**
     * The same for writes, so that a write between the parts of a read keeps both lengths.
     */
    private final ByteBuffer m_writeLenBuf = ByteBuffer.allocate(Short.SIZE / 8);
    
    /**
     * Holds the length of the frame that couldn't be fit into the read buffer and needed
     * to be read as a second fragment. 
     */
    private char m_truncatedLen = 0;
    
    /**
     * The 2-byte length prefix is little-endian on both read and write, so a peer must use the
     * same order.
     */
    FramedTcpSocketChannel(SocketChannel channel) {
        m_channel = channel;
        m_lenBuf.order(ByteOrder.LITTLE_ENDIAN);
        m_writeLenBuf.order(ByteOrder.LITTLE_ENDIAN);
    }
    
    
    @Override
    public SelectableChannel getChannel() {
        return m_channel;
    }

    @Override
    public boolean connect(SocketAddress remote) throws IOException {
        return m_channel.connect(remote);
    }

    @Override
    public int readFrame(ByteBuffer buffer) throws IOException {
        // An unfilled length buffer means a new frame is starting; once the prefix is complete it
        // stays full until the frame ends, so later calls skip straight to the body.
        if (m_lenBuf.hasRemaining()) {
            int n = m_channel.read(m_lenBuf);
            if (n <= 0) {
                return n;
            }
            if (m_lenBuf.hasRemaining()) {
                return 0;
            }
            m_lenBuf.flip();
            char len = m_lenBuf.getChar();
            // Bytes beyond capacity are not delivered; for example a 5000-byte frame into a
            // 4096-byte buffer reads 4096 and leaves 904 to skip.
            buffer.limit(Math.min(len, buffer.capacity()));
            m_truncatedLen = (char) (len - buffer.limit());
        }
        
        if (buffer.hasRemaining()) {
            int n = m_channel.read(buffer);
            if (n <= 0) {
                return n;
            }
            if (buffer.hasRemaining()) {
                return 0;
            }
        }
        
        if (m_truncatedLen > 0) {
            // If truncatedLen > 0 then the read buffer has been filled with a frame that is too big for it.
            // We need to read and discard the rest of it.
            ByteBuffer discard = ByteBuffer.allocate(m_truncatedLen);
            int n = m_channel.read(discard);
            if (n <= 0) {
                return n;
            }
            
            m_truncatedLen -= discard.position();
            
            if (m_truncatedLen > 0) {
                return 0;
            }
        }
        
        // Clearing the length buffer only after the whole frame, skipped bytes included, is the
        // signal that the next call starts a new frame.
        m_lenBuf.clear();
        // The limit is the delivered size, which is less than the frame length when the frame was
        // truncated.
        return buffer.limit();
    }

    @Override
    public int writeFrame(ByteBuffer buffer) throws IOException {
        if (m_writeLenBuf.hasRemaining()) {
            // Position 0 means the prefix has not been built for this frame yet; a partly sent
            // prefix must not be rebuilt.
            if (m_writeLenBuf.position() == 0) {
                // Write the frame length
                assert (buffer.limit() <= Character.MAX_VALUE);
                // The buffer's limit is taken as the frame size and must fit in 16 bits (at most
                // 65535).
                m_writeLenBuf.putChar((char) buffer.limit());
                m_writeLenBuf.flip();
            }
            
            int n = m_channel.write(m_writeLenBuf);
            if (n <= 0) {
                return n;
            }
            if (m_writeLenBuf.hasRemaining()) {
                return 0;
            }
        }
        
        int n = m_channel.write(buffer);
        if (n <= 0) {
            return n;
        }
        if (buffer.hasRemaining()) {
            return 0;
        }
        
        // Reset only after the body is fully sent, so a partial write resumes from the body on the
        // next call.
        m_writeLenBuf.clear();
        return buffer.limit();
    }
}
