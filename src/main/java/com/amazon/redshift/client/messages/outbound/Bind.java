/*
 * Builds the Bind message, which pairs a prepared statement with parameter values and a portal
 * name, and writes it into a ByteBuffer. The constructor only stores the arrays and may log.
 * serialize later writes them in a fixed order: portal name, statement name, parameter format
 * codes, parameter values, then result format codes. getSize walks the same fields in the same
 * order, so a change to one method must be mirrored in the other or the size will no longer match
 * the bytes written. Any of the five arrays may be null and is then sent as empty.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class Bind extends AbstractOutboundMessage implements PGConstants
{
    /**
     * The arrays are held as passed, without copying, so the caller must not change them between
     * construction and serialize.
     */
    private final byte[]                m_portalName;
    private final byte[]                m_preparedStatementName;
    private final short[]               m_formatCodes;
    private final byte[][]              m_parameterValues;
    private final short[]               m_resultColumnFormatCodes;
    
    public Bind(byte[] portalName, byte[] preparedStatementName, short[] formatCodes, byte[][] parameterValues, short[] resultFormatCodes, IPGLogger logger)
    {
        m_portalName = portalName;
        m_preparedStatementName = preparedStatementName;
        m_formatCodes = formatCodes;
        m_parameterValues = parameterValues;
        m_resultColumnFormatCodes = resultFormatCodes;

        // Logging happens once here, and only when external logging is enabled; the logger itself
        // must not be null, since it is called unconditionally.
        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }
    
    /**
     * serialize writes the given size bytes unchanged and never computes them. With a 4-byte size
     * array it writes one tag byte plus exactly getSize() bytes, so the buffer needs that much
     * room.
     */
    @Override
    public void serialize(ByteBuffer byteBuffer, byte[] size)
    {
        //Message tag
        byteBuffer.put((byte) 'B');
        
        //Size field
        byteBuffer.put(size);
        
        //portal name
        if (null != m_portalName)
        {
            byteBuffer.put(m_portalName);
        }
        byteBuffer.put(TERMINATOR);
        
        //Prepared statement name
        if (null != m_preparedStatementName)
        {
            byteBuffer.put(m_preparedStatementName);
        }
        byteBuffer.put(TERMINATOR);
        
        //Parameter format codes
        if (null != m_formatCodes)
        {
            // The count goes out as a 16-bit value through a (short) cast, so only lengths up to
            // 32767 are represented.
            byteBuffer.putShort((short)m_formatCodes.length);
            for(short formatCode : m_formatCodes)
            {
                byteBuffer.putShort(formatCode);
            }
            
        }
        else
        {
            //No format codes have been passed
            byteBuffer.putShort((short)0);

        }
        
        
        //Parameter values
        if (null != m_parameterValues)
        {
            //Number of parameter values
            byteBuffer.putShort((short)m_parameterValues.length);
            
            for (byte[] parameterValue : m_parameterValues)
            {
                if (null != parameterValue)
                {
                    //Parameter value length
                    byteBuffer.putInt(parameterValue.length);
                    
                    //Parameter value
                    byteBuffer.put(parameterValue);
                }
                else
                {
                    // A null value is sent as length -1 with no bytes, which keeps it distinct
                    // from an empty array, sent as length 0.
                    byteBuffer.putInt(-1);
                }
            }
        }
        else
        {
            byteBuffer.putShort((short)0);
        }
        
        
        //Result column format codes
        if (null != m_resultColumnFormatCodes)
        {
            //Number of format codes
            byteBuffer.putShort((short)m_resultColumnFormatCodes.length);
            
            for (short formatCode : m_resultColumnFormatCodes)
            {
                byteBuffer.putShort(formatCode);
            }
        }
        else
        {
            byteBuffer.putShort((short)0);
        }
        
    }

    @Override
    public int getSize()
    {
        // The tag byte is not counted. Example: null portal, statement "s1", one format code,
        // values {3 bytes, null}, null result codes gives 4+1+3+4+2+8+3+2 = 27.
        int bindMessageSize = 4;    //Bind message size field
        
        bindMessageSize += (m_portalName != null) ? m_portalName.length : 0 ;
        bindMessageSize++;  //Terminal char
        
        bindMessageSize += (m_preparedStatementName != null) ? m_preparedStatementName.length : 0 ;
        bindMessageSize++;  //Terminal char

        bindMessageSize+= 2;    //Number of format codes
        bindMessageSize+= (m_formatCodes != null) ? m_formatCodes.length * 2 : 0;   //format codes if any
        
        bindMessageSize+= 2;    //Number of column values specified
        if (null != m_parameterValues)
        {
            // Every value, null or not, costs a 4-byte length field, matching the putInt calls in
            // serialize; only non-null values add their own bytes.
            bindMessageSize+= (4 * m_parameterValues.length);   //Nb bytes field for each parameter value
            for(byte[] column : m_parameterValues)
            {
                if (null != column)
                {
                    bindMessageSize+= column.length;    //Actual parameter value
                }
            }
        }
        
        //Result column format code
        bindMessageSize+= 2; //number of format type
        bindMessageSize += (m_resultColumnFormatCodes != null) ? m_resultColumnFormatCodes.length * 2 : 0;   //Each format type are a short (int16)

        return bindMessageSize;
    }
    
    public void logMessageContent(IPGLogger logger)
    {
        String preparedStatementName = null;
        if (null != m_preparedStatementName)
        {
            preparedStatementName = new String(m_preparedStatementName);
        }
                    
        String portalName = null;
        if(null != m_portalName)
        {
            portalName = new String(m_portalName);
        }
      
        logger.logDebugExternal("=>FE Bind(stmt="+preparedStatementName+",portal="+portalName+")");
    }
}
