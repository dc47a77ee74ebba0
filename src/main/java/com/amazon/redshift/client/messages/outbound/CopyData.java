/*
 * Wraps a chunk of copy data in a 'd' message. The reported size is the caller's byte count plus
 * the 4-byte size field. serialize writes the tag, the given size bytes, then the data array.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class CopyData extends AbstractOutboundMessage implements PGConstants
{
    /**
     * Held as passed, without copying, so its contents must stay unchanged until serialize runs.
     */
    private byte[]  data = null;
    private int     size = 0;

    public CopyData(byte[] rowData, int nbByteInBuffer, IPGLogger logger)
    {
        data = rowData;
        // The caller-supplied byte count; only getSize and the log read it. Example: 100 gives a
        // size of 104.
        size = nbByteInBuffer;

        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }

    @Override
    public int getSize()
    {
        //Message size (4 bytes)
        return 4 + size;
    }

    @Override
    public void serialize(ByteBuffer buffer, byte[] outboundMessageSize)
    {
        //Message tag
        buffer.put((byte) 'd');
        //Size
        buffer.put(outboundMessageSize);
        //Copy data bytes
        buffer.put(data);
    }

    public void logMessageContent(IPGLogger logger)
    {
        logger.logDebugExternal("=>FE CopyData(" + size + ")");
    }
}
