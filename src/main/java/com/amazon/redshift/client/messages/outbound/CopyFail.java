/*
 * Builds the 'f' message, which has a tag and size field but no body. Its size is the 4-byte size
 * field alone, and the constructor logs only when external logging is enabled.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class CopyFail extends AbstractOutboundMessage implements PGConstants
{
    public CopyFail(IPGLogger logger)
    {
        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }

    /**
     * There is no payload, so the tag is excluded and only the size field is counted.
     */
    @Override
    public int getSize()
    {
        //Message size (4 bytes)
        return 4;
    }

    @Override
    public void serialize(ByteBuffer buffer, byte[] outboundMessageSize)
    {
        //Message tag
        buffer.put((byte) 'f');
        //Size
        buffer.put(outboundMessageSize);
    }

    public void logMessageContent(IPGLogger logger)
    {
        logger.logDebugExternal("=>FE CopyFail");
    }
}
