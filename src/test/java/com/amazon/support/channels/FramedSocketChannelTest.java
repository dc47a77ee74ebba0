/*
 * Tests FramedSocketChannel over loopback TCP and UDP, expecting each frame on the wire as a
 * two-byte little-endian length followed by its body. The TCP test acts as the peer through an
 * accepted SocketChannel, so it can inspect the raw bytes and feed them back in slices. The UDP
 * test connects two framed channels to each other. Both tests read into a 4096-byte buffer, so the
 * 5000-byte frame is expected back cut to its first 4096 bytes, with the following frame still
 * intact.
 */
package com.amazon.support.channels;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.Channel;
import java.nio.channels.DatagramChannel;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Job 17: frames over loopback TCP and UDP, one of them larger than the reader's buffer.
 */
@Timeout(10)
public class FramedSocketChannelTest
{
    /**
     * Port 0 lets the system pick a free ephemeral port, and each test reads the bound address
     * back with getLocalAddress.
     */
    private static final InetSocketAddress LOOPBACK = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);

    private static final int BUFFER_SIZE = 4096;

    private static byte[] bytes(int length, int seed)
    {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++)
        {
            // The cast keeps only the low eight bits, so the pattern wraps: seed 1 gives 1, 8, 15,
            // and at index 37 gives 1 + 259 = 260, stored as 4.
            data[i] = (byte) (seed + i * 7);
        }
        return data;
    }

    /**
     * Reads until the frame begun in the buffer (empty for a new one) is whole, and returns what
     * the buffer kept of it.
     */
    private static byte[] readFrame(FramedSocketChannel channel, ByteBuffer buffer) throws Exception
    {
        int n;
        // Zero means the frame is not yet whole, so the loop polls every millisecond, and the
        // class timeout ends a frame that never completes.
        while (0 == (n = channel.readFrame(buffer)))
        {
            Thread.sleep(1);
        }
        // The returned count must match what the buffer holds, which stops at the buffer's
        // capacity for an oversized frame.
        assertEquals(n, buffer.position());
        byte[] frame = Arrays.copyOf(buffer.array(), n);
        // Clearing empties the buffer, so the channel treats the next call as the start of a new
        // frame.
        buffer.clear();
        return frame;
    }

    @Test
    public void tcpFramesWrittenAndReadBack() throws Exception
    {
        byte[] big = bytes(5000, 1);
        byte[] small = bytes(300, 2);
        FramedSocketChannel framed = FramedSocketChannel.open(true);
        try (ServerSocketChannel server = ServerSocketChannel.open().bind(LOOPBACK);
             Channel channel = framed.getChannel())
        {
            assertTrue(framed.connect(server.getLocalAddress()));
            try (SocketChannel peer = server.accept())
            {
                assertEquals(big.length, framed.writeFrame(ByteBuffer.wrap(big)));
                assertEquals(small.length, framed.writeFrame(ByteBuffer.wrap(small)));
                // The size is two headers of two bytes each plus both bodies, and getChar reads
                // each header as an unsigned 16-bit length.
                ByteBuffer wire = ByteBuffer.allocate(4 + big.length + small.length).order(ByteOrder.LITTLE_ENDIAN);
                while (wire.hasRemaining())
                {
                    peer.read(wire);
                }
                assertEquals(big.length, wire.getChar(0));
                assertEquals(small.length, wire.getChar(2 + big.length));

                // Sent back in pieces: half a length, then part of the body, then the rest.
                ByteBuffer in = ByteBuffer.allocate(BUFFER_SIZE);
                // Only the first byte of the length goes back, so the channel cannot yet know the
                // frame size.
                wire.position(0).limit(1);
                peer.write(wire);
                assertEquals(0, framed.readFrame(in));
                // Raising the limit to 102 sends the second length byte and the first 100 body
                // bytes.
                wire.limit(102);
                peer.write(wire);
                assertEquals(0, framed.readFrame(in));
                // a frame written while one is half read has its own length, and the read goes on
                assertEquals(small.length, framed.writeFrame(ByteBuffer.wrap(small)));
                ByteBuffer sent = ByteBuffer.allocate(2 + small.length).order(ByteOrder.LITTLE_ENDIAN);
                while (sent.hasRemaining())
                {
                    peer.read(sent);
                }
                assertEquals(small.length, sent.getChar(0));
                // This write releases the rest of the big body and the whole small frame at once.
                wire.limit(wire.capacity());
                peer.write(wire);
                assertArrayEquals(Arrays.copyOf(big, BUFFER_SIZE), readFrame(framed, in));
                assertArrayEquals(small, readFrame(framed, in));
            }
            // The accepted peer has been closed by this point, so a negative return signals the
            // end of the stream.
            assertTrue(0 > framed.readFrame(ByteBuffer.allocate(BUFFER_SIZE)));
        }
    }

    @Test
    public void udpFramesWrittenAndReadBack() throws Exception
    {
        byte[] big = bytes(5000, 3);
        byte[] small = bytes(300, 4);
        FramedSocketChannel writer = FramedSocketChannel.open(false);
        FramedSocketChannel reader = FramedSocketChannel.open(false);
        try (DatagramChannel from = ((DatagramChannel) writer.getChannel()).bind(LOOPBACK);
             DatagramChannel to = ((DatagramChannel) reader.getChannel()).bind(LOOPBACK))
        {
            assertTrue(writer.connect(to.getLocalAddress()));
            assertTrue(reader.connect(from.getLocalAddress()));
            assertEquals(big.length, writer.writeFrame(ByteBuffer.wrap(big)));
            assertEquals(small.length, writer.writeFrame(ByteBuffer.wrap(small)));
            ByteBuffer in = ByteBuffer.allocate(BUFFER_SIZE);
            // A 5000-byte datagram lands in a 4096-byte buffer, and the next read must still yield
            // only the small frame.
            assertArrayEquals(Arrays.copyOf(big, BUFFER_SIZE), readFrame(reader, in));
            assertArrayEquals(small, readFrame(reader, in));
        }
    }
}
