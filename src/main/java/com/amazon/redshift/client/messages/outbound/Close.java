/*
 * Builds the Close message, which asks the server to drop a portal or a prepared statement by
 * name. The CloseType chosen at construction selects the single target byte that follows the size
 * field. The name comes next, ended by the TERMINATOR constant. A null name is written as the
 * terminator alone.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class Close extends AbstractOutboundMessage implements PGConstants
{
    /**
     * Decides which target byte serialize writes after the size field.
     */
    public enum CloseType
    {
        PORTAL,
        PREPARED_STATEMENT
    };
    
    /**
     * Target byte for CloseType.PORTAL; the next constant is the one for PREPARED_STATEMENT.
     */
    private static byte     CLOSE_TYPE_PORTAL = 'P';
    private static byte     CLOSE_TYPE_PREPARED_STATEMENT = 'S';
    private final byte[]    m_portalOrPreparedStatementName;
    private final CloseType m_type;
    
    public Close(byte[] portalOrPreparedStatementName, CloseType type, IPGLogger logger)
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
        byteBuffer.put((byte) 'C');

        //Size field
        byteBuffer.put(size);
        
        //Target type
        switch(m_type)
        {
            case PORTAL:
                byteBuffer.put(CLOSE_TYPE_PORTAL);
                break;
            case PREPARED_STATEMENT:
                byteBuffer.put(CLOSE_TYPE_PREPARED_STATEMENT);
                break;
            // Never reached for the two enum values; a null m_type makes the switch throw
            // NullPointerException before any case runs.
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
        // Example: name "s1" (2 bytes) gives 5 + 2 + 1 = 8; a null name gives 6.
        int closeMessageSize = 5;   // (1 + sizeof(int))            //Message tag and Size size field
        closeMessageSize+= (m_portalOrPreparedStatementName != null) ? m_portalOrPreparedStatementName.length : 0;  //Portal/PreparedStatement name if any
        closeMessageSize+= 1;       //Terminator
        return closeMessageSize;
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
      
        logger.logDebugExternal("=>FE Close("+typeName+"="+portalOrPreparedName+")");
    }
}
