/*
 * Builds the untagged request that asks the server to switch to SSL: a size field followed by a
 * fixed 4-byte code, 8 bytes in total.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class SSLRequest extends AbstractOutboundMessage implements PGConstants
{
    /**
     * Fixed code written right after the size field; the log prints it as well.
     */
    private static int  SSL_REQUEST_CODE = 80877103;
    
    public SSLRequest(IPGLogger logger)
    {
        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }

    /**
     * There is no tag byte, so the buffer needs room only for the size bytes plus 4.
     */
    @Override
    public void serialize(ByteBuffer byteBuffer, byte[] size)
    {
        //SSLRequest message doesn't have a message tag
        
        //size field
        byteBuffer.put(size);
        
        //SSL request code
        byteBuffer.putInt(SSL_REQUEST_CODE);
    }

    @Override
    public int getSize()
    {
        int SSLRequestSize = 4; // 4 bytes size field 
        SSLRequestSize += 4;  // 4 byte SSL request code
        
        return SSLRequestSize;
    }

    public void logMessageContent(IPGLogger logger)
    {
        logger.logDebugExternal("=>FE SSLRequest("+SSL_REQUEST_CODE+")");
    }
    
    
}
