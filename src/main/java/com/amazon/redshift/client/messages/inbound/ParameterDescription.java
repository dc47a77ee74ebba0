package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * ParameterDescription (B)</br>
 * ParamaeterDescription message represents description of a parameter
 * expected to be supplied by the client.
 *
 * ParameterDescription has the following format:
 *
 * +------------+
 * |Byte1('t') |
 * +------------+
 * |Int32 Size |
 * +------------+
 * |Int16 Num OF Parameters |
 * +------------+
 * |Int32 OID of data type of parameter1 | -+
 * +--------------------------------------+  |
 * | ...  continue until Num Of Parameters  | -+
 * +----------------------------------------+
 *
 */
public class ParameterDescription extends AbstractInboundMessage implements PGConstants
{
	private final short m_numOfParameters;
	private final int [] m_parameterDataTypeOIDs;

	/**
	 * Creates new ParameterDescription message representation.
	 * 
    * @param buf The content of the message as a ByteBuffer
    * @param pgLog used for logging.
	 */
	public ParameterDescription(ByteBuffer buf, IPGLogger pgLog)
	{
		// The count is an Int16, followed by one Int32 type OID per parameter, read in parameter
		// order.
		m_numOfParameters = buf.getShort(); 
		m_parameterDataTypeOIDs = new int[m_numOfParameters]; 

		for (int index = 0; index < m_numOfParameters; index++)
		{
			m_parameterDataTypeOIDs[index] = buf.getInt();
		}

		if (pgLog.isExternalLoggerEnabled())
		{
			logMessageContent(pgLog);
		}
	}
	
	/**
	 * Gets the number of parameters.
	 *
	 * @return Number of parameters.
	 */
	public short getNumParameters()
	{
		return m_numOfParameters;
	}
	
	/**
	 * Gets the parameter data type OIDs.
	 *
	 * @return The parameter data type OIDs.
	 */
	public int[] getParameterDataTypeOIDs()
	{
		// Returns the internal array itself, so changes made by the caller alter this message.
		return m_parameterDataTypeOIDs;
	}

	/**
	 * Only the parameter count is logged, not the OIDs.
	 */
	public void logMessageContent(IPGLogger pgLog)
	{
		// <=BE ParameterDescription(numOfParameters)
		pgLog.logDebugExternal("<=BE ParameterDescription(" + m_numOfParameters + ")");
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("\nParameterDescription: ");
		builder.append("getFieldName - " );
		builder.append(m_numOfParameters);
		builder.append("\n");
		builder.append("getParameterDataTypeOIDs- " );
		builder.append(Arrays.toString(getParameterDataTypeOIDs()));

		return builder.toString();
	}
}
