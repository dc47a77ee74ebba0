/*
 * Builds the Describe message, which asks the server about a portal or a prepared statement by
 * name. The DescribeType chosen at construction selects the single target byte written after the
 * size field. The name follows, ended by the TERMINATOR constant, and a null name is written as
 * the terminator alone.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class Describe extends AbstractOutboundMessage implements PGConstants
{
    /**
     * Decides which target byte serialize writes after the size field.
     */
    public enum DescribeType
    {
        PORTAL,
        PREPARED_STATEMENT
    };
    
    /**
     * Target byte for DescribeType.PORTAL; the next constant is the one for PREPARED_STATEMENT.
     */
    private static byte     DESCRIBE_TYPE_PORTAL = 'P';
    private static byte     DESCRIBE_TYPE_PREPARED_STATEMENT = 'S';
    private final byte[]    m_portalOrPreparedStatementName;
    private final DescribeType  m_type;
    
    public Describe(byte[] portalOrPreparedStatementName, DescribeType type, IPGLogger logger)
    {
        m_portalOrPreparedStatementName = portalOrPreparedStatementName;
        m_type = type;

        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }
    
    @Override
    public void serialize(ByteBuffer byteBuffer, byte[] size)
    {
        //Message tag
        byteBuffer.put((byte) 'D');

        //Size field
        byteBuffer.put(size);
        
        //Target type
        switch(m_type)
        {
            case PORTAL:
                byteBuffer.put(DESCRIBE_TYPE_PORTAL);
                break;
            case PREPARED_STATEMENT:
                byteBuffer.put(DESCRIBE_TYPE_PREPARED_STATEMENT);
                break;
            // Never reached for the two enum values; a null m_type makes the switch throw
            // NullPointerException first.
            default:
                break;
        }
        
        //Portal or prepared statement name
        if (null != m_portalOrPreparedStatementName)
        {
            byteBuffer.put(m_portalOrPreparedStatementName);
        }
        //Terminator
        byteBuffer.put(TERMINATOR);
        
    }

    @Override
    public int getSize()
    {
        // Example: name "stmt" (4 bytes) gives 5 + 4 + 1 = 10; a null name gives 6.
        int describeMessageSize = 5;   // (1 + sizeof(int))            //Message tag and Size size field
        describeMessageSize+= (m_portalOrPreparedStatementName != null) ? m_portalOrPreparedStatementName.length : 0;  //Portal/PreparedStatement name if any
        describeMessageSize+= 1;       //Terminator
        return describeMessageSize;
    }
    
    public void logMessageContent(IPGLogger logger)
    {
        // m_type must be non-null here as well. The name is decoded with the platform default
        // charset, for the log only.
        String typeName = m_type.name().toLowerCase();
        String portalOrPreparedName = null;
        if (null != m_portalOrPreparedStatementName)
        {
            portalOrPreparedName = new String(m_portalOrPreparedStatementName);
        }
      
        logger.logDebugExternal("=>FE Describe("+typeName+"="+portalOrPreparedName+")");
    }



}
