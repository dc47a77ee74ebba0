package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * The Sync message is the type byte 'S' (83) followed by the prefix, with no body.
 */
public class Sync extends AbstractOutboundMessage
                  implements PGConstants {
    
    /**
     * Creates the Sync message.
     */
    public Sync(IPGLogger log) {
        if(log.isExternalLoggerEnabled())
            this.logMessageContent(log);
    }
    
    /**
     * Serializes the message and writes it to the buffer.
     *
     * @param buffer The buffer to write to.
     * @param msgPrefix The message prefix
     */
    @Override
    public void serialize(ByteBuffer buffer, byte[] msgPrefix) {
        // 'S' message type
        buffer.put((byte) 83);
        // The prefix must come after the type byte.
        buffer.put(msgPrefix);
    }
    
	@Override
	public int getSize() {
        // This counts only the 4-byte prefix and leaves out the type byte.
        return 4;
	}
	
	/**
     * Logs the content of this message
     * @param log the logger
     */
    public void logMessageContent(IPGLogger log) {
    	log.logDebugExternal("=>FE Sync");
    }
}
