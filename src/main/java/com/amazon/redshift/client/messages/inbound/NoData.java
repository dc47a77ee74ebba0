package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * NoData (B)</br>
 * NoData is sent instead of RowDescription and DataRow as a response to a query
 * that will not return any rows. This is basically a no operation message for
 * the client, which will just ignore it or do some cleanup if it was 
 * preparing a statement.
 *
 * NoData has the following format:
 *
 * +----------+
 * |Byte1('n')|
 * +----------+
 * |Int32(4) |
 * +----------+
 *
 */
public class NoData extends AbstractInboundMessage implements PGConstants
{
	/**
	 * Creates a new NoData message representation.
	 *
	 * @param buf
	 *            The ByteBuffer to read the message content from.
	 * @param logger
	 *            used for logging message contents
	 */
	public NoData(ByteBuffer buf, IPGLogger logger)
	{
		// The message has no body, so the buffer is not read.
		if (logger.isExternalLoggerEnabled())
		{
			logMessageContent(logger);
		}
	}

	/**
	 * Logs the message contents using the provided logger.
	 * 
	 * @param logger
	 *            for logging the messages contents
	 */
	public void logMessageContent(IPGLogger logger)
	{
		// The same fixed text is logged every time, because the message carries no fields.
		logger.logDebugExternal("<=BE NoData");
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("\nNoData");

		return builder.toString();
	}
}
