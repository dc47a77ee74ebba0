/*
 * Stands for the backend's BindComplete reply, which has no body. The constructor reads nothing
 * from the buffer and only writes a fixed debug line when the external logger is enabled.
 */
package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * BindComplete ('2')
 * 
 * Indicates that a Bind operation has been successful.
 */
public class BindComplete extends AbstractInboundMessage implements PGConstants
{
    public BindComplete(ByteBuffer buffer, IPGLogger logger)
    {
        if(logger.isExternalLoggerEnabled())
        {
            logMessageContent(logger);
        }
    }

    public void logMessageContent(IPGLogger logger)
    {
        logger.logDebugExternal("<=BE BindComplete [null]");
    }
    
    @Override
    public String toString()
    {
        // There are no fields, so only the message name is printed.
        return "\nBindComplete";
    }
}
