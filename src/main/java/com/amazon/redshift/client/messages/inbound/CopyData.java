package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.nio.ByteBuffer;

/**
 * CopyData ('d')
 * 
 * Data that forms part of a COPY data stream. Messages sent from the backend will always correspond to 
 * single data rows, but messages sent by frontends may divide the data stream arbitrarily.
 */
public class CopyData extends AbstractInboundMessage implements PGConstants
{
  /**
   * The position to start reading.
   */
  private int m_position = 0;
  
  /**
   * Buffer to store the copy data.
   */
  private final byte[] m_data;
  
  /**
   * The constructor to instantiate CopyData.
   * 
   * @param buffer The input buffer to read.
   * @param dataLength The data length of the copy data to read.
   * @param log the logger.
   * @throws ErrorException if the data buffer cannot be allocated.
   */
  public CopyData(ByteBuffer buffer, int dataLength, IPGLogger log) throws ErrorException
  {
    // The whole declared length is allocated up front; OutOfMemoryError is logged with the size
    // and rethrown as an ErrorException.
    try
    {
      m_data = new byte[dataLength];
    }
    catch(OutOfMemoryError err)
    {
      LogUtilities.logFatal("OutOfMemoryError:CopyData:Size="+dataLength+":"+err.getMessage(), log);
      throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.CONN_GENERAL_ERR.name(), 
              err.getMessage() + ":DataRowColumn:Size=" + dataLength, err);
    }
    
    // The buffer may hold only part of the data; later read() calls append the rest until
    // isCopyComplete() is true.
    read(buffer);
    if(log.isExternalLoggerEnabled())
    {
      logMessageContent(log);
    }
  }

  public void read(ByteBuffer buffer)
  {
    // Reads the smaller of the bytes still missing and the bytes the buffer holds. Example:
    // 100-byte data with 30 already read and 50 remaining reads 50, leaving position at 80.
    int readSize = m_data.length - m_position;
    if(buffer.remaining() < m_data.length - m_position)
      readSize = buffer.remaining();
    
    buffer.get(m_data, m_position, readSize);
    m_position += readSize;
  }

  public int getPosition()
  {
    return m_position;
  }
  
  public byte[] getData()
  {
    return m_data;
  }
  
  public boolean isCopyComplete()
  {
    return (m_position == m_data.length);
  }

  public void logMessageContent(IPGLogger log)
  {
    // Logs the declared length, not the number of bytes read so far.
    log.logDebugExternal("<=BE CopyData("+m_data.length+")");
  }
  
  @Override
  public String toString()
  {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("\nCopyData: data - ");
    stringBuilder.append(new String(m_data));
    
    return stringBuilder.toString();
  }
}
