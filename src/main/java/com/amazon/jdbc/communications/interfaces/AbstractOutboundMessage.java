package com.amazon.jdbc.communications.interfaces;

import java.nio.ByteBuffer;

/**
 * A message sent to the server: a type byte (none for the startup packets), the Int32 length
 * and the body.
 */
public abstract class AbstractOutboundMessage {

    /**
     * Writes the message into the buffer.
     *
     * @param buffer the buffer to write to
     * @param size   the length field, as given by toBytes(getSize())
     */
    public abstract void serialize(ByteBuffer buffer, byte[] size);

    /**
     * @return the value of the length field: the message without its type byte.
     */
    public abstract int getSize();

    /**
     * @return the 4 bytes of the value, big-endian.
     */
    public static byte[] toBytes(int value) {
        // Unsigned shifts keep the sign bits. For example, 300 gives {0, 0, 1, 44}.
        return new byte[] {
            (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
    }

    /**
     * Writes a name/value pair of the startup packet: name, 0, value, 0.
     */
    protected void addField(ByteBuffer buffer, byte[] name, byte[] value) {
        // Name and value are written as given. A 0 byte inside either would end that field early.
        buffer.put(name);
        buffer.put((byte) 0);
        buffer.put(value);
        buffer.put((byte) 0);
    }
}
