/*
 * Stands for the backend's CloseComplete reply, which has no body. The constructor leaves the
 * buffer untouched and only writes a fixed debug line when the external logger is enabled.
 */
package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * CloseComplete ('3')
 * 
 * Indicates that a Close operation has been successful.
 */
public class CloseComplete extends AbstractInboundMessage implements PGConstants
{
    public CloseComplete(ByteBuffer buffer, IPGLogger logger)
    {
        if(logger.isExternalLoggerEnabled())
        {
            logMessageContent(logger);
        }
    }

    public void logMessageContent(IPGLogger logger)
    {
        logger.logDebugExternal("<=BE CloseComplete[null]");
    }
    
    @Override
    public String toString()
    {
        // There are no fields, so only the message name is printed.
        return "\nCloseComplete";
    }
}
