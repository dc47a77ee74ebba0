package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;

import java.nio.ByteBuffer;

/**
 * ParseComplete (B)</br>
 * ParseComplete message represents response to a Parse message that the Parse
 * was successfully completed.
 *
 * ParseComplete has the following format:
 *
 * +------------+
 * | Byte1('1')|
 * +------------+
 * | Int32(4)|
 * +------------+
 *
 */
public class ParseComplete extends AbstractInboundMessage implements PGConstants {

    /**
     * Creates new ParseComplete message representation.
     * 
     * @param buf
     *            The ByteBuffer to read the message from.
     * @param pgLog
     *            Used for logging.
     */
    public ParseComplete(ByteBuffer buf, IPGLogger pgLog) {
        // The message has no body, so the buffer is not read.
        if (pgLog.isExternalLoggerEnabled()) {
            logMessageContent(pgLog);
        }
    }

    public void logMessageContent(IPGLogger pgLog) {
        // The message carries no fields, so the same fixed text is logged every time.
        pgLog.logDebugExternal("<=BE ParseComplete[null]");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\nParseComplete");

        return builder.toString();
    }

}
