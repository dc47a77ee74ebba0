package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * KeyData (B)</br>
 * The KeyData class handles BackendKeyData message that is sent by Redshift to
 * the client. The message contains Redshift process ID and a random secret key.
 * The client needs these to send a cancel request to the server. BackendKeyData
 * is sent in response to the StartupMessage.
 *
 * BackendKeyData has the following format:
 *
 * +----------+
 * |Byte1('K')|
 * +----------+
 * |Int32(12) |
 * +----------+
 * |Int32 |
 * +----------+
 * | Int32 |
 * +----------+
 *
 */
public class KeyData extends AbstractInboundMessage implements PGConstants
{
	/**
	 * Both values are kept as raw 4-byte arrays in wire order. The buffer must hold 8 bytes, or
	 * ByteBuffer.get throws BufferUnderflowException.
	 */
	private final byte [] m_processID = new byte [4];
	private final byte [] m_secretKey = new byte [4];

	/**
	 * Creates new KeyData message representation.
	 * 
    * @param buf The content of the message as a ByteBuffer
    * @param pgLog used for logging.
	 */
	public KeyData(ByteBuffer buf, IPGLogger pgLog)
	{
		// The process ID comes before the secret key on the wire.
		buf.get(m_processID);
		buf.get(m_secretKey);

		if (pgLog.isExternalLoggerEnabled())
		{
			logMessageContent(pgLog);
		}
	}

	/**
	 * Gets the Redshift database process ID.
	 *
	 * @return The server process ID.
	 */
	public byte[] getProcessID()
	{
		// Returns the internal array itself, so changes made by the caller alter this message.
		return m_processID;
	}

	/**
	 * Gets the secret key.
	 *
	 * @return The secret key.
	 */
	public byte[] getSecretKey()
	{
		return m_secretKey;
	}

	/**
	 * The process ID is logged in hex. The secret key is always written as asterisks in this log
	 * line.
	 */
	public void logMessageContent(IPGLogger pgLog)
	{
		// <=BE KeyData(pid=xxxxxxxx,ckey=********), the secret key is masked
		String processID = new String(PGDataTypeUtilities.toHexString(getProcessID()));
		StringBuilder logMessage = new StringBuilder();
		logMessage.append("<=BE KeyData(pid=");
		logMessage.append(processID);
		logMessage.append(",ckey=");
		logMessage.append("********");
		logMessage.append(")");
		pgLog.logDebugExternal(logMessage.toString());
	}

	@Override
	public String toString()
	{
		String processID = new String(PGDataTypeUtilities.toHexString(getProcessID()));
		String secretKey = new String(PGDataTypeUtilities.toHexString(getSecretKey()));

		StringBuilder builder = new StringBuilder();
		builder.append("\nKeyData: ");
		builder.append("getProcessID - " );
		builder.append(processID);
		builder.append(", getSecretKey - " );
		builder.append(secretKey);

		return builder.toString();
	}
}
