package com.amazon.redshift.client.messages.inbound;

import com.amazon.jdbc.communications.interfaces.AbstractInboundMessage;
import com.amazon.redshift.client.PGConstants;
import com.amazon.redshift.core.IPGLogger;
import com.amazon.support.exceptions.ErrorException;

import java.nio.ByteBuffer;

/**
 * ErrorResponse ('E'): fields of a code byte and a string (S severity, V severity not localized,
 * C SQLSTATE, M message, D detail, H hint, P position, W where...), ended by a zero byte.
 */
public class ErrorResponse extends AbstractInboundMessage implements PGConstants
{
    /** The severities the server sends, by name. */
    public enum Severity
    {
        DEBUG, INFO, NOTICE, WARNING, LOG, ERROR, FATAL, PANIC
    }

    /** The field values, indexed by their code byte. */
    private final String[] m_fields = new String[128];

    /**
     * @param length The length field of the message.
     */
    public ErrorResponse(ByteBuffer buf, int length, IPGLogger logger)
    {
        // The length field counts its own 4 bytes, so the fields end at position + length - 4. For
        // example, length 20 read at position 5 gives end 21.
        int end = buf.position() + length - 4;
        byte code;
        // Stops at the zero byte, or at end if that comes first.
        while (buf.position() < end && TERMINATOR != (code = buf.get()))
        {
            String value = getNullTerminatedFieldAsUTF8String(buf);
            // A code byte of 128 or more reads as negative in Java and would index outside
            // m_fields, so its value is read and dropped.
            if (0 < code)
            {
                m_fields[code] = value;
            }
        }
        // Always moves to end, even after an early zero byte, so the next message is read from its
        // own start.
        buf.position(end);
        // Only the exact class logs here, because a subclass's own fields are not yet set while
        // this constructor runs.
        if (getClass() == ErrorResponse.class && logger.isExternalLoggerEnabled())
        {
            logMessageContent(logger);
        }
    }

    /** @return The severity, not localized when the server sends it so (e.g. ERROR, WARNING). */
    public String getSeverity()
    {
        // V is preferred because S may be in the server's language.
        return null != m_fields['V'] ? m_fields['V'] : m_fields['S'];
    }

    public String getSQLState()
    {
        return m_fields['C'];
    }

    /** @return The primary message with its detail, hint, position and context. */
    public String getText()
    {
        StringBuilder text = new StringBuilder();
        // A missing S or M field is appended as "null".
        text.append(m_fields['S']).append(": ").append(m_fields['M']);
        append(text, "Detail", 'D');
        append(text, "Hint", 'H');
        append(text, "Position", 'P');
        append(text, "Where", 'W');
        return text.toString();
    }

    /** @return The error as an ErrorException with the server's SQLSTATE and text. */
    public ErrorException toErrorException()
    {
        return new ErrorException(getSQLState(), getText(), 0);
    }

    public void logMessageContent(IPGLogger logger)
    {
        logger.logDebugExternal("<=BE " + getClass().getSimpleName() + "(" + getSQLState() + " " + getText() + ")");
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + ": " + getSQLState() + " " + getText();
    }

    private void append(StringBuilder text, String name, char code)
    {
        if (null != m_fields[code])
        {
            text.append("\n  ").append(name).append(": ").append(m_fields[code]);
        }
    }
}
