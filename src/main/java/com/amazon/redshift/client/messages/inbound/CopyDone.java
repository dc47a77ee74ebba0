package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.core.IPGLogger;

/**
 * CopyDone
 * 
 * Copy-complete indicator from backend
 */
public class CopyDone extends AbstractInboundMessage 
{
    /**
     * The constructor to instantiate CopyDone.
     * 
     * @param log the logger.
     */
    public CopyDone(IPGLogger log)
    {
        // This message has no body, so construction only logs.
        if(log.isExternalLoggerEnabled())
        {
            logMessageContent(log);
        }
    }

    public void logMessageContent(IPGLogger log)
    {
        log.logDebugExternal("<=BE CopyDone");
    }
}
