/*
 * Builds the simple query 'Q' message, which holds one SQL string encoded to UTF-8 at construction
 * and ends with the terminator. getSize counts the size field, the query bytes and the terminator,
 * but not the tag byte; for example, a 10-byte query gives 15.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class Query extends AbstractOutboundMessage implements PGConstants
{
    private final byte[] query;
    
    public Query(String sQuery, IPGLogger logger)
    {
        // serialize and getSize read query with no null check, so the conversion must yield an
        // array.
        this.query = PGDataTypeUtilities.toUTF8ByteArray(sQuery);
        
        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }

    @Override
    public void serialize(ByteBuffer byteBuffer, byte[] size)
    {
        //Message tag
        byteBuffer.put((byte) 'Q');
        
        //Size field
        byteBuffer.put(size);
        
        //SQL query (utf8)
        byteBuffer.put(query);
        
        //Terminal character
        byteBuffer.put(TERMINATOR);
    }

    @Override
    public int getSize()
    {
        //Message size
        int querySize = 4;
        
        //SQL query size
        querySize += query.length;
        
        //Null char
        querySize++;
        
        return querySize;
    }

    public void logMessageContent(IPGLogger logger)
    {
        // The whole query text is logged, decoded with the platform default charset.
        logger.logDebugExternal("=>FE Query("+new String(query)+")");
    }
}
