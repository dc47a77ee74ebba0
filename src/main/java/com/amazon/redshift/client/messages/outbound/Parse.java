/*
 * Builds the Parse message, which asks the server to prepare a query under a statement name, with
 * optional parameter type oids. The constructor encodes the query to UTF-8 once, so serialize,
 * getSize and the log all use the same byte array. serialize writes the name and the query, each
 * ended by TERMINATOR, then a 16-bit oid count and one 4-byte int per oid. getSize mirrors that
 * layout, leaving out the tag byte.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

public class Parse extends AbstractOutboundMessage implements PGConstants
{
    private final byte[]    m_preparedStatementName;
    private final byte[]    m_query;
    /**
     * Held as passed; its size is read separately by serialize and getSize, so it must not change
     * between those calls.
     */
    private final List<Integer> m_parameterDataTypes;
    
    public Parse(byte[] preparedStatementName, String query, List<Integer> parameterDataTypes, IPGLogger logger)
    {
        m_preparedStatementName = preparedStatementName;
        // serialize and getSize read m_query without a null check, so this conversion must yield
        // an array.
        m_query = PGDataTypeUtilities.toUTF8ByteArray(query);
        m_parameterDataTypes = parameterDataTypes;
        
        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }
    
    @Override
    public void serialize(ByteBuffer byteBuffer, byte[] size)
    {
        //Message tag
        byteBuffer.put((byte) 'P');
        
        //Size field
        byteBuffer.put(size);
        
        //Prepared statement name
        if (null != m_preparedStatementName)
        {
            byteBuffer.put(m_preparedStatementName);
        }
        byteBuffer.put(TERMINATOR);
        
        byteBuffer.put(m_query);
        byteBuffer.put(TERMINATOR);
        
        
        // A null list and an empty list both produce a count of 0, and getSize adds no bytes for
        // either, so the two methods stay in step.
        if (null != m_parameterDataTypes && m_parameterDataTypes.size() > 0)
        {
            byteBuffer.putShort((short)m_parameterDataTypes.size());
            for(Integer paramType : m_parameterDataTypes)
            {
                // Each Integer is unboxed, so a null element throws NullPointerException.
                byteBuffer.putInt(paramType.intValue());
            }
        }
        else 
        {
            byteBuffer.putShort((short) 0);
        }
    }

    @Override
    public int getSize()
    {
        int parseMessageSize = 4;   //Size size field
        parseMessageSize+= (m_preparedStatementName != null) ? m_preparedStatementName.length : 0;  //prepared statement name
        parseMessageSize++; //Terminal char
        parseMessageSize+= m_query.length;  //query string
        parseMessageSize++; //Terminal char
        // Example: name "s1", an 8-byte query and two oids gives 4 + 2 + 1 + 8 + 1 + 2 + 8 = 26.
        parseMessageSize+=2; //Nb oids
        if (null != m_parameterDataTypes)
        {
            parseMessageSize+= (m_parameterDataTypes.size() * 4);   //Oid are ints (4 bytes)
        }
        return parseMessageSize;
    }
    
    public void logMessageContent(IPGLogger logger)
    {
        // Decoded with the platform default charset, which can differ from the UTF-8 used to
        // encode the query.
        String statementQuery = new String(m_query);
        String preparedStatementName = null;
        if (null != m_preparedStatementName)
        {
            preparedStatementName = new String(m_preparedStatementName);
        }
        StringBuilder builder = new StringBuilder();
        builder.append("=>FE Parse(stmt=");
        builder.append(preparedStatementName);
        builder.append(",query=");
        builder.append(statementQuery);
        builder.append(",oids=");
        if (null != m_parameterDataTypes)
        {
            builder.append(Arrays.toString(m_parameterDataTypes.toArray()));
        }
        builder.append(")");
        logger.logDebugExternal(builder.toString());
    }




}
