/*
 * Decodes the backend reply that starts a copy-in: an overall format byte, a 16-bit column count,
 * and one format entry per column. The constructor reads these in wire order and advances the
 * buffer past them. It logs them only when the external logger is enabled. The getters return the
 * stored values.
 */
package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * CopyInResponse ('G')
 * 
 * Start Copy In response from backend
 */
public class CopyInResponse extends AbstractInboundMessage 
{
    private boolean m_overallFormat;
    private short m_numOfColumns;
    private boolean [] m_columnFormat;

    /**
     * The constructor to instantiate CopyInResponse.
     * 
     * @param buffer The input buffer to read.
     * @param log the logger.
     */
    public CopyInResponse(ByteBuffer buffer, IPGLogger log)
    {
        // Any nonzero byte is stored as true and a zero byte as false.
        m_overallFormat = buffer.get() != 0;
        m_numOfColumns = buffer.getShort();

        // The array length follows the count just read, so it holds one entry per column.
        m_columnFormat = new boolean[m_numOfColumns];
        for (int i = 0; i < m_numOfColumns; ++i)
        {
            // Each column format is read as a 2-byte char, so 3 columns take 6 bytes after the
            // 3-byte header; a nonzero value is stored as true.
            m_columnFormat[i] = buffer.getChar() != 0;
        }
        
        if(log.isExternalLoggerEnabled())
        {
            logMessageContent(log);
        }
    }

    public boolean getOverallFormat()
    {
        return m_overallFormat;
    }

    public int getNumOfColumns()
    {
        return m_numOfColumns;
    }

    public boolean[] getColumnFormat()
    {
        // Returns the stored array itself, so changes the caller makes to it are visible here.
        return m_columnFormat;
    }

    public void logMessageContent(IPGLogger log)
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<=BE CopyInResponse (");
        stringBuilder.append(m_overallFormat);
        stringBuilder.append(",");
        stringBuilder.append(m_numOfColumns);
        stringBuilder.append(",");
        stringBuilder.append(Arrays.toString(m_columnFormat));
        stringBuilder.append(")");
        log.logDebugExternal(stringBuilder.toString());
    }
}
