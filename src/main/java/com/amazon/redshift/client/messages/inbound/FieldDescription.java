package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * FieldDescription - Represent the field description used inside
 * RowDescription.
 */
public class FieldDescription extends AbstractInboundMessage implements PGConstants
{
	/**
	 * Raw name bytes as read from the buffer. They are decoded only with the platform charset for
	 * logging and toString().
	 */
	private final byte [] m_fieldName; // The field name.
	private final short m_columnAttributeNumber; // Cloumn attribute number, if the field is table column.
	private final int m_dataTypeObjectID;
	private final int m_dataTypeSize;
	private final int m_dataTypeModifier;
	
	private final short m_formatCode; // 0 in case of text format and 1 in case of binary format.
	private final String m_tableObjectIDString; // The string representation of the object identifier of the table which this field is part of.
	private final String m_columnAttributeNumberString; // The string representation of the columnAttributeNumber

    /**
     * Constructs the FieldDescription from its byte array representation.
     * 
     * @param buf
     *            The content of the message as a ByteBuffer
     * @param log
     *            used for logging.
     */
    public FieldDescription(ByteBuffer buf, IPGLogger log)
    {
        // These reads must follow the wire order: name, table OID, attribute number, type OID,
        // type size, modifier, format code.
        m_fieldName = getNullTerminatedField(buf);
        m_tableObjectIDString = Integer.toString(buf.getInt());
        m_columnAttributeNumber = buf.getShort();
        m_columnAttributeNumberString = Short.toString(m_columnAttributeNumber);
        m_dataTypeObjectID = buf.getInt();
        // The type size is an Int16. Widening it to int keeps -1 as -1 for the check below.
        int tmpDataTypeSize = buf.getShort();
        m_dataTypeModifier = buf.getInt();
        m_formatCode = buf.getShort();

        int tmpModSize = getDataTypeModifier();
        // A non-positive modifier leaves the size at 0. For example, modifier 14 on one of the
        // listed variable-length types gives size 10; on any other type it gives 14.
        if (-1 == tmpDataTypeSize)
        {
            tmpDataTypeSize = 0;

            // A size of -1 means the size is taken from the modifier. For
            // variable length types the modifier includes 4 extra bytes.
            if (tmpModSize > 0)
            {
                tmpDataTypeSize = tmpModSize;

                if (isVariableLengthType(m_dataTypeObjectID))
                {
                    tmpDataTypeSize = tmpModSize - 4;
                }
            }
        }

        m_dataTypeSize = tmpDataTypeSize;

        if (log.isExternalLoggerEnabled())
        {
            logMessageContent(log);
        }
    }

	/**
	 * Returns the field name.
	 * 
	 * @return The field name.
	 */
	public byte[] getFieldName()
	{
		return m_fieldName;
	}

	/**
	 * The object identifier of the table which this field is part of. This will
	 * contain 0 if the value of the field is not a column of a table.
	 * 
	 * @return the table object ID as a String object.
	 */
	public String getTableObjectIDString()
	{
		return m_tableObjectIDString;
	}

	/**
	 * If the value of the field is a column of a table, then this is the
	 * attribute number of that column. If it's not associated with the table
	 * then, the value of this field will be 0.
	 * 
	 * @return the attribute number of that column.
	 */
	public short getColumnAttributeNumber()
	{
		return m_columnAttributeNumber;
	}

	/**
	 * If the value of the field is a column of a table, then this is the
	 * attribute number of that column as a string. If it's not associated with
	 * the table then, the value of this field will be 0.
	 * 
	 * @return the attribute number of that column as a string.
	 */
	public String getColumnAttributeNumberString()
	{
		return m_columnAttributeNumberString;
	}

	/**
	 * The object identifier of the data type of this field.
	 * 
	 * @return the object identifier for the data type of this field.
	 */
	public int getDataTypeObjectID()
	{
		return m_dataTypeObjectID;
	}

	/**
	 * The size of the data type of this field.
	 * 
	 * @return The size of the data type of this field.
	 */
	public int getDataTypeSize()
	{
		return m_dataTypeSize;
	}

	/**
	 * The modifier for the type of this field. The meaning of this field is
	 * specific to the particular type.
	 * 
	 * @return the modifier for the type of this field.
	 */
	public int getDataTypeModifier()
	{
		return m_dataTypeModifier;
	}

	/**
	 * Returns 0 if the data is in text format or 1 if in binary format.
	 * 
	 * @return The format code of the data.
	 */
	public short getFormatCode()
	{
		return m_formatCode;
	}

	public void logMessageContent(IPGLogger log)
	{
		// Any format code other than 0 is logged as B.
		String format = getFormatCode() == 0 ? "T" : "B";

		// Field(fieldName,dataTypeObjectID,dataTypeSize,T/B)
		log.logDebugExternal(
				"\t Field(" + new String(getFieldName()) +
		// Object id
						"," + getDataTypeObjectID() +
						"," + m_dataTypeSize +
						"," + format + ")");
	}

	/**
	 * Checks if the data type is of variable length type.
	 * 
	 * @param type
	 *            The type to check.
	 * @return If the data type is of variable length type.
	 */
	private static boolean isVariableLengthType(int type)
	{
		// Only these four type OIDs have 4 subtracted from the modifier in the constructor. All
		// other types use the modifier as is.
		return (type == 25 ||
				type == 1043 ||
				type == 1562 ||
				type == 1042);
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("\nFieldDescription: ");
		builder.append("getFieldName - " );
		builder.append(new String(getFieldName()));
		builder.append("\n");
		builder.append("getTableObjectID - " );
		builder.append(getTableObjectIDString());
		builder.append("\n");
		builder.append("getColumnAttributeNumber - " );
		builder.append(getColumnAttributeNumber());
		builder.append("\n");
		builder.append("getDataTypeObjectID - " );
		builder.append(getDataTypeObjectID());
		builder.append("\n");
		builder.append("getDataTypeSize - " );
		builder.append(getDataTypeSize());
		builder.append("\n");
		builder.append("getDataTypeModifier - " );
		builder.append(getDataTypeModifier());
		builder.append("\n");
		builder.append("getFormatCode - " );
		builder.append(getFormatCode());

		return builder.toString();
	}
}
