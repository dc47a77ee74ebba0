/*
 * Builds the 'c' message that ends a copy stream. It has no body, so its size is only the 4-byte
 * size field, and logging happens at construction when external logging is enabled.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class CopyDone extends AbstractOutboundMessage implements PGConstants
{
    public CopyDone(IPGLogger logger)
    {
        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }

    /**
     * The tag byte is not counted, leaving only the size field.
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
        buffer.put((byte) 'c');
        //Size
        buffer.put(outboundMessageSize);
    }

    public void logMessageContent(IPGLogger logger)
    {
        logger.logDebugExternal("=>FE CopyDone");
    }
}
