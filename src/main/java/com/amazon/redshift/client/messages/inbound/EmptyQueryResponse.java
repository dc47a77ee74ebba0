package com.amazon.redshift.client.messages.inbound;

import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

/**
 * EmptyQueryResponse (B)</br>
 * Response to an empty query string (substitutes for command complete
 * message).
 *
 * EmptyQueryResponse has the following format:
 *
 * +----------+
 * |Byte1('I')|
 * +----------+
 * |Int32(4) |
 * +----------+
 *
 */
public class EmptyQueryResponse extends CommandComplete implements PGConstants
{

	/**
	 * Constructs the EmptyQueryResponse message from its byte array
	 * representation.
	 * 
	 * @param logger
	 *            used for logging.
	 */
    public EmptyQueryResponse(IPGLogger logger)
	{
		// The message has no body beyond its length, so nothing is read; only logging happens.
		// Extending CommandComplete lets callers handle it in place of a command completion.
		if (logger.isExternalLoggerEnabled())
		{
			logMessageContent(logger);
		}
	}

	/**
	 * Logs the contents of this message.
	 * 
	 * @param logger
	 *            used for logging purposes.
	 */
	@Override
	public void logMessageContent(IPGLogger logger)
	{
		// <=BE EmptyQueryResponse
		logger.logDebugExternal("<=BE EmptyQueryResponse ");
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("\nEmptyQueryResponse");

		return builder.toString();
	}
}
