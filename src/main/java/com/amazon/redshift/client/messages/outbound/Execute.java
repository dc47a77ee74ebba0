/*
 * Builds the Execute message, which runs a named portal. It sends the portal name, a terminator,
 * then a row limit turned into bytes by the inherited toBytes. getSize counts the size field, the
 * name, the terminator and 4 bytes for the limit, but not the tag byte.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class Execute extends AbstractOutboundMessage implements PGConstants
{
    private final byte[]    m_portalName;
    private final int       m_rowLimit;
    
    public Execute(byte[] portalName, int rowLimit, IPGLogger logger)
    {
        m_portalName = portalName;
        // Stored unchanged. getSize counts 4 bytes for whatever toBytes produces from it, so the
        // two must agree.
        m_rowLimit = rowLimit;

        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }
    
    @Override
    public void serialize(ByteBuffer byteBuffer, byte[] size)
    {
        //Message tag
        byteBuffer.put((byte) 'E');

        //Size field
        byteBuffer.put(size);
        
        //Portal name
        if (null != m_portalName)
        {
            // A null portal name writes nothing here, so only the terminator marks the name.
            byteBuffer.put(m_portalName);
        }
        //Terminator
        byteBuffer.put(TERMINATOR);
        
        //Row limit
        byteBuffer.put(toBytes(m_rowLimit));
        
    }

    @Override
    public int getSize()
    {
        // Example: portal "p" gives 4 + 1 + 1 + 4 = 10.
        int executeMessageSize = 4;   // (sizeof(int))            //Size size field
        executeMessageSize+= (m_portalName != null) ? m_portalName.length : 0;  //Portal name
        executeMessageSize+= 1;       //Terminator
        executeMessageSize+= 4;       //Row limit
        return executeMessageSize;
    }
    
    public void logMessageContent(IPGLogger logger)
    {
        String portalName = null;
        if (null != m_portalName)
        {
            portalName = new String(m_portalName);
        }
      
        logger.logDebugExternal("=>FE Excecute(portal="+portalName+",nbRowToReturn="+m_rowLimit+")");
    }



}
