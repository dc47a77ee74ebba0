package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.nio.ByteBuffer;

/**
 * DataRow Message (B)</br>
 * The class DataRow handles the data row that is contained in a DataRow
 * message. It is constructed with the byte array that contains the message
 * content and subsequent accesses to data are made to this class.
 */
public class DataRow extends AbstractInboundMessage implements PGConstants
{
	/**
	 * Length value that marks a SQL NULL column; such a column has no value bytes after its 4-byte
	 * length field.
	 */
	public static final int COLUMN_NULL = -1;
	private final short m_numberOfColumns;
	private int m_messageLength;
	private final byte [] m_data ;
	private int [] m_columnBeginIndexes;
	private int [] m_columnEndIndexes;
	private Object [] m_columnObjects;
	/**
	 * Number of bytes of m_data filled so far. read() advances it, and isRowComplete() compares it
	 * with m_data.length.
	 */
	private int m_position=0;
    private final IPGLogger m_log;

	/**
	 * Creates a new DataRow message representation.
	 *
	 * @param buf
	 *            The ByteBuffer to read the message content from.
	 * @param length
	 * 			  The length of the message.
	 * @throws ErrorException 
	 */
    public DataRow(ByteBuffer buf, IPGLogger log, int length) throws ErrorException
	{
        m_log = log;

		m_numberOfColumns = buf.getShort();
		// The length counts the 4-byte length field and the 2-byte column count, so anything under
		// 6 cannot hold a row. A negative count is rejected before it is used as an array size.
		if (m_numberOfColumns < 0 || length < 4 + 2)
		{
			throw createMessageFormatException(
				"DataRow:Columns=" + m_numberOfColumns + ":Size=" + length);
		}
		m_columnObjects = new Object[m_numberOfColumns];
		
		// Subtract the length field (4 bytes) and the column count (2 bytes).
		m_messageLength = length - 4 - 2;
		
		// Column offsets are not computed here; buildColumnIndexes() does that on first access.
		m_columnBeginIndexes = null;
		m_columnEndIndexes = null;
		
		try {
			
			// The size comes from the wire and can exceed the heap. Catching the error turns it
			// into an ErrorException for the caller.
			m_data = new byte[m_messageLength];
			
		} catch ( OutOfMemoryError oome )
		{
			LogUtilities.logFatal("OutOfMemoryError:DataRow:Size=" + length + ":" + oome.getMessage(), m_log);
			
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                                                            PGJDBCMessageKey.CONN_GENERAL_ERR.name(),
                                                            oome.getMessage() + ":DataRow:Size=" + length,
                                                            oome );
		}
		
		// The buffer may hold only part of the row. read() takes what is there and can be called
		// again with later buffers until isRowComplete() is true.
		read(buf);
		
		if ( m_log.isExternalLoggerEnabled() )
		{
			logMessageContent(m_log);
		}
	}

	/**
	 * Read data form the buffer into the data array
	 * 
	 * @param buf
	 */
	public void read(ByteBuffer buf)
	{
		// Read data from the buffer into the data byte array.
		int size = m_data.length - m_position;
		// Copy no more than the buffer still holds, so a partial buffer never underflows; the rest
		// comes in a later read().
		if (buf.remaining() < m_data.length - m_position)
		{
			size = buf.remaining();
		}
		buf.get(m_data, m_position, size);
		m_position = m_position + size;
		
		if ( m_log.isEnabled())
		{
			LogUtilities.logDebug("DataRow read " + m_position + " bytes of expected " + m_data.length, m_log);
		}
	}

	/**
	 * Get the data portion of this message
	 * 
	 * @return
	 */
	public byte[] getData()
	{
		return m_data;
	}
	
	/**
	 * An index outside 0..numberOfColumns-1 is ignored without error.
	 */
	public void setConvertedObject( int iColumn, Object object ) 
	{
		if ( iColumn >= 0 && iColumn < m_numberOfColumns) 
		{
			m_columnObjects[iColumn] = object;
		}
	}
	
	/**
	 * Returns null when the index is out of range or when no object was set for that column.
	 */
	public Object getConvertedObject( int iColumn ) 
	{
		Object obj = null;
		
		if ( iColumn >= 0 && iColumn < m_numberOfColumns) 
		{
			obj= m_columnObjects[iColumn];
		}
		
		return obj;
	}	
	
	/**
	 * Builds column indexes representing the begin and end locations of each
	 * column in the row.
	 *
	 * @throws ErrorException 
	 */
	public void buildColumnIndexes() throws ErrorException
	{
		if (null == m_columnBeginIndexes)
		{
			int [] beginIndexes = new int [m_numberOfColumns];
			int [] endIndexes = new int [m_numberOfColumns];
			
			int position = 0;
			
			for (int currentColumn = 0; currentColumn < m_numberOfColumns; currentColumn++)
			{
				// Each column starts with a 4-byte length, so fewer than 4 bytes left means the
				// row is truncated.
				if (position > m_data.length - 4)
				{
					throw createMessageFormatException(
						"DataRow:Column=" + currentColumn + ":Size=" + m_data.length);
				}

				// Get the column value length and the advance position
				int columnLength = PGDataTypeUtilities.toInt(m_data, position);

				position += 4;

				if (COLUMN_NULL != columnLength)
				{
					// Column value is not null.
					if (columnLength < 0 || columnLength > m_data.length - position)
					{
						throw createMessageFormatException(
							"DataRow:Column=" + currentColumn + ":Length=" + columnLength);
					}
					
					// Set the current column begin and end pointers.
					beginIndexes[currentColumn] = position;
					// The end index is inclusive. A 3-byte value starting at 10 gives begin 10 and
					// end 12; a zero-length value gives end = begin - 1.
					endIndexes[currentColumn] = position + columnLength - 1;

					// Advance the position by the the current column length.
					position += columnLength;
				}
				else
				{
					// Both indexes set to -1 mark a NULL column.
					beginIndexes[currentColumn] = -1;
					endIndexes[currentColumn] = -1;
				}
			}

			// Both arrays are stored only after every column is validated. A format error leaves
			// them null, so the next call parses again.
			m_columnEndIndexes = endIndexes;
			m_columnBeginIndexes = beginIndexes;
		}
	}

	private static ErrorException createMessageFormatException(String detail)
	{
		return PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
			PGJDBCMessageKey.CONN_GENERAL_ERR.name(),
			detail,
			new IndexOutOfBoundsException(detail));
	}
	
	/**
	 * Returns the begin index of the data for the given column.
	 * @param ordinal
	 *            Column ordinal.
	 * @return The begin index of the column data.
	 * @throws ErrorException 
	 */
	public int getColumnBeginIndex(int ordinal) throws ErrorException
	{
		buildColumnIndexes();
		// ordinal is zero-based and must be below getNumberOfColumns(); it is not range-checked
		// here.
		return m_columnBeginIndexes[ordinal];
	}

	/**
	 * Returns the end index of the data for the given column.
	 * @param ordinal
	 *            Column ordinal.
	 * @return The end index of the column data.
	 * @throws ErrorException 
	 */
	public int getColumnEndIndex(int ordinal) throws ErrorException
	{
		buildColumnIndexes();
		return m_columnEndIndexes[ordinal];
	}

	/**
	 * Gets the number of columns in this DataRow.
	 *
	 * @return The number of columns.
	 */
	public int getNumberOfColumns()
	{
		return m_numberOfColumns;
	}

	/**
	 * Returns the unique part of the message size, which is the size of the
	 * column count field.
	 *
	 * @return Unique part of the message size.
	 */
	public static int getUniqueMessageSize()
	{
		// The column count is an Int16, which is 2 bytes.
		return 2;
	}
	
	/**
	 * Checks if this row is complete
	 * 
	 * @return
	 */
	public boolean isRowComplete()
	{
		if ( null == m_data )
		{
			return true;
		}
		else if ( m_data.length == m_position )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	public void logMessageContent(IPGLogger log)
	{
		// <=BE DataRow(messageLength)
        log.logDebugExternal("<=BE DataRow(" + m_messageLength + ")");
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("\nDataRow: ");
		builder.append("getNumberOfColumns - " );
		builder.append(getNumberOfColumns());
		
		return builder.toString();
	}
}
