package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * A terminate message
 */
public class Terminate extends AbstractOutboundMessage
                 implements PGConstants {
    
    /**
     * Serializes the message and writes it to the buffer.
     *
     * @param buf The buffer to write to.
     * @param msgPrefix The message prefix
     */
    @Override
    public void serialize(ByteBuffer buf,  byte[] msgPrefix) {
        // 'X' message type
        buf.put((byte) 88);
        // The prefix follows the 'X' (88) type byte, and there is no body.
        buf.put(msgPrefix);
    }
    
    /**
     * Logging happens only when the external logger is enabled.
     */
    public Terminate(IPGLogger log) {
        if(log.isExternalLoggerEnabled())
            this.logMessageContent(log);
    }

	@Override
	public int getSize() {
        // The type byte is excluded; only the 4-byte prefix is counted.
        return 4;
	}
	
	/**
     * Logs the content of this message
     * @param log the logger
     */
    public void logMessageContent(IPGLogger log) {
    	log.logDebugExternal("=>FE Terminate");
    }
}
