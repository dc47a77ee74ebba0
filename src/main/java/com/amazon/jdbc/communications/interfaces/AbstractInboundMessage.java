package com.amazon.jdbc.communications.interfaces;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * Common functionality for inbound message classes.
 *
 */
public abstract class AbstractInboundMessage implements
        IInboundMessage {

    /**
     * Gets the null terminated field.
     *
     * @param buffer the buffer to read from
     * @return null terminated string from the current position in the buffer
     */
    protected byte[] getNullTerminatedField(ByteBuffer buffer) {
        // The field starts at the current position; on return the position sits just past the
        // terminator.
        int initialPosition = buffer.position();
        while (0 != buffer.get()) {
            //We assume that if this loop reaches the end of the buffer without
            //finding the null character, the caller didn't give us a
            //null-terminated string.  Since the position is incremented, the
            //loop will NOT iterate infinitely.
            if (!buffer.hasRemaining()) {
                // With no terminator the last byte read is treated as the terminator and dropped;
                // for example, remaining bytes 'a','b' yield the single byte 'a'.
                break;
            }
        }

        // Passed the 0, account for that in our length
        int fieldLength = buffer.position() - initialPosition - 1;

        // For bytes 'a','b',0 starting at position 5, the loop ends at position 8, giving length 8
        // - 5 - 1 = 2.
        byte[] field = new byte[fieldLength];
        buffer.position(initialPosition);
        // The buffer is rewound and read again because the scan only located the terminator.
        buffer.get(field, 0, fieldLength);
        // Skip the 0
        buffer.position(initialPosition + fieldLength + 1);

        return field;
    }

    /**
     * Gets a null terminated string from the current position in the buffer,
     * and tries to decode it as UTF-8.
     *
     * @param buffer The buffer to read from.
     * @return The null-terminated field decoded as a UTF-8 string.
     */
    protected String getNullTerminatedFieldAsUTF8String(ByteBuffer buffer) {
        // Advances the buffer past the terminator just as the byte form does.
        byte[] bytes = getNullTerminatedField(buffer);
        try {
            // Named by string, so the checked exception has to be caught even though UTF-8 is
            // always present.
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            //this should never happen, as UTF-8 is always supported.
            //However, if it does happen, we try the platform's default
            //encoding instead.
            return new String(bytes);
        }
    }
}
