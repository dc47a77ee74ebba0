/*
 * Builds the 'H' message, which has only a tag and a size field. Its size is the 4-byte size field
 * alone, and logging happens at construction when external logging is enabled.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class Flush extends AbstractOutboundMessage implements PGConstants
{

    public Flush(IPGLogger logger)
    {
        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }

    @Override
    public void serialize(ByteBuffer byteBuffer, byte[] size)
    {
        // Message tag
        byteBuffer.put((byte) 'H');
        
        // Size field
        byteBuffer.put(size);
    }

    @Override
    public int getSize()
    {
        // The tag byte is excluded and there is no body, so the size is constant.
        return 4;     // sizeof(int): size field
    }
    
    public void logMessageContent(IPGLogger logger)
    {
        logger.logDebugExternal("=>FE Flush");
    }
}
