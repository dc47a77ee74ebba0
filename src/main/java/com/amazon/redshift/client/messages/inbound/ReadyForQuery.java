package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * ReadyForQuery (B)</br>
 * ReadyForQuery message is sent back by Redshift whenever the query logic has
 * finished processing and client can issue another query. ReadyForQuery is sent
 * after it has processed all of the query results.
 *
 * ReadyForQuery has the following format:
 *
 * +---------------+
 * | Byte1('Z')|
 * +---------------+
 * | Int32(5)|
 * +---------------+
 * | Byte1 |
 * +---------------+
 *
 */
public class ReadyForQuery extends AbstractInboundMessage implements PGConstants
{
	/**
	 * Status byte values sent after a query cycle. A byte matching none of them makes all three
	 * checks below false.
	 */
	private static final char STATUS_IDLE = 'I'; // Indicates the server is ready to receive a new query.

	private static final char STATUS_TRANSACTION_BLOCK = 'T'; //  Indicates the server is in a transaction block.

	private static final char STATUS_FAILED_TRANSACTION_BLOCK = 'E'; //Indicates a failed transaction block.

	private final char m_status; 
	
    /**
     * Constructs the ReadyForQuery message from its byte array representation.
     * 
     * @param buf
     *            The ByteBuffer to read the message from.
     * @param pgLog
     *            Used for logging.
     */
    public ReadyForQuery(ByteBuffer buf, IPGLogger pgLog) {
        // The single status byte is the whole body, cast directly to a char for the comparisons
        // below.
        m_status = (char) buf.get();

        if (pgLog.isExternalLoggerEnabled()) {
            logMessageContent(pgLog);
        }
    }

	/**
	 * The server is ready for a query when a call to isIdle is true.
	 *
	 * @return True if the server is ready for a query else false.
	 */
	public boolean isIdle()
	{
		// Only one of isIdle, isTransactionBlock and isFailedTransactionBlock can be true for a
		// given status.
		return (STATUS_IDLE == this.m_status);
	}

	/**
	 * Checks if the server is in a transaction block.
	 *
	 * @return True if there is a transaction block of false.
	 */
	public boolean isTransactionBlock()
	{
		return (STATUS_TRANSACTION_BLOCK == this.m_status);
	}

	/**
	 * Checks if a transaction block has failed.
	 *
	 * @return True if a transaction block has failed.
	 */
	public boolean isFailedTransactionBlock()
	{
		return (STATUS_FAILED_TRANSACTION_BLOCK == this.m_status);
	}

	public void logMessageContent(IPGLogger pgLog)
	{
		// <=BE ReadyForQuery
		pgLog.logDebugExternal("<=BE ReadyForQuery(" + m_status + ")");
	}
	
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("\nReadyForQuery: ");
		builder.append("isIdle - " );
		builder.append(isIdle());
		builder.append("\n");
		builder.append("isTransactionBlock - " );
		builder.append(isTransactionBlock());
		builder.append("\n");
		builder.append("isFailedTransactionBlock - " );
		builder.append(isFailedTransactionBlock());

		return builder.toString();
	}
}
