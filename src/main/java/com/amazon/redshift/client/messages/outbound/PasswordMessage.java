/*
 * Builds the 'p' message, which carries a password as bytes followed by a terminator. The String
 * constructor encodes to UTF-8, while the byte[] constructor sends the array exactly as given. A
 * null from either constructor puts only the terminator on the wire, and getSize counts the size
 * field, the bytes and the terminator.
 */
package com.amazon.redshift.client.messages.outbound;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

public class PasswordMessage extends AbstractOutboundMessage implements PGConstants
{
    private final byte[]    m_password;

    public PasswordMessage(String password, IPGLogger logger)
    {
        if(null != password)
        {
            m_password = PGDataTypeUtilities.toUTF8ByteArray(password);
        }
        else
        {
            //A null password is sent as an empty string
            m_password = null;
        }

        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }
    
    /**
     * The array is held as passed, so bytes prepared by the caller go out unchanged.
     */
    public PasswordMessage(byte[] password, IPGLogger logger)
    {
        m_password = password;

        if ( logger.isExternalLoggerEnabled() ) 
            logMessageContent(logger);
    }
    
    @Override
    public void serialize(ByteBuffer byteBuffer, byte[] size)
    {
        //Message tag
        byteBuffer.put((byte) 'p');
        
        //Size field
        byteBuffer.put(size);
        
        //Actual password
        if (null != m_password)
        {
            byteBuffer.put(m_password);
        }
        byteBuffer.put(TERMINATOR);
    }

    @Override
    public int getSize()
    {       
        int passwordMessageSize = 4;    //Size size field
        
        // Example: a 3-byte password gives 4 + 3 + 1 = 8; a null one gives 5.
        passwordMessageSize += (m_password != null) ? m_password.length : 0;  //Password string
        passwordMessageSize ++; //For terminal char
        return passwordMessageSize;
    }
    
    /**
     * Writes the same fixed text whichever constructor was used and whatever the bytes hold.
     */
    public void logMessageContent(IPGLogger logger)
    {
        //The password itself is never written to the log
        logger.logDebugExternal("=>FE Password(md5digest=***)");
    }

}
