/*
 * Builds the untagged cancel request: a size field, a fixed 4-byte code, then the process ID and
 * secret key bytes read from a KeyData. Its size is always 16 bytes.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.client.messages.inbound.KeyData;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class CancelRequest extends AbstractOutboundMessage implements PGConstants
{
    /**
     * Fixed code written right after the size field to mark this request.
     */
    private static int  CANCEL_CODE = 80877102;
    private final KeyData m_key;
    
    
    public CancelRequest(KeyData key, IPGLogger logger)
    {
        m_key = key;
        
        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }

    /**
     * The process ID and secret key arrays are written whole, while getSize counts exactly 4 bytes
     * for each, so both arrays must be 4 bytes long.
     */
    @Override
    public void serialize(ByteBuffer byteBuffer, byte[] size)
    {
        //CancelRequest message doesn't have a message tag
        
        //size field
        byteBuffer.put(size);
        
        //Cancel request code
        byteBuffer.putInt(CANCEL_CODE);
        
        //Process ID
        byteBuffer.put(m_key.getProcessID());
        
        //Secret key
        byteBuffer.put(m_key.getSecretKey());
        
    }

    @Override
    public int getSize()
    {
        // Example: 4 + 4 + 4 + 4 = 16, independent of the key's contents.
        int cancelRequestSize = 4;  //Size field
        
        cancelRequestSize += 4; //Cancel request code
        
        cancelRequestSize += 4; //process id size
        cancelRequestSize += 4; //secret key size
        
        return cancelRequestSize;
    }
    
    public void logMessageContent(IPGLogger logger)
    {
        logger.logDebugExternal("=>FE CancelRequest");
    }

}
