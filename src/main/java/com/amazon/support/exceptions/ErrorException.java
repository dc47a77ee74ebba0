package com.amazon.support.exceptions;

import com.amazon.support.IMessageSource;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * An error with an SQLSTATE and either a message key of a component, with its arguments, whose
 * text is loaded from a message source, or a preformatted text with its vendor code.
 * <p>
 * The state comes as a DiagState or as an SQLSTATE string (a server's, for example). For a keyed
 * message the int before the key is the component id, which is also the native error code. The
 * two ints some forms take after the key, text or arguments are offsets into the text: accepted
 * and not kept.
 */
public class ErrorException extends Exception
{
    /**
     * Fixed so that instances serialized earlier still deserialize after the fields change.
     */
    private static final long serialVersionUID = -1442339960361466474L;

    /**
     * Shared by every instance that has no arguments. It is empty, so no holder can change it.
     */
    private static final String[] NO_ARGS = new String[0];

    private final String m_sqlState;

    private final String m_keyOrText;

    /**
     * True when m_keyOrText is final text and m_code a vendor code. False when m_keyOrText is a
     * message key and m_code the component id.
     */
    private final boolean m_isPreformatted;

    private final int m_code;

    private final String[] m_args;

    /** The loaded text, null until loadMessage finds the key. */
    private String m_message;

    /**
     * Protected and mutable so that a subclass can set the type after its super call. It stays
     * DEFAULT otherwise.
     */
    protected ExceptionType m_exceptionType = ExceptionType.DEFAULT;

    public ErrorException(DiagState state, int componentId, String messageKey)
    {
        this(state.getSqlState(), componentId, messageKey);
    }

    public ErrorException(DiagState state, int componentId, String messageKey, Throwable cause)
    {
        this(state.getSqlState(), componentId, messageKey, cause);
    }

    public ErrorException(DiagState state, int componentId, String messageKey, String[] args)
    {
        this(state.getSqlState(), componentId, messageKey, args);
    }

    public ErrorException(
        DiagState state, int componentId, String messageKey, String[] args, Throwable cause)
    {
        this(state.getSqlState(), componentId, messageKey, args, cause);
    }

    public ErrorException(
        DiagState state, int componentId, String messageKey, int offset, int totalOffset)
    {
        this(state.getSqlState(), componentId, messageKey);
    }

    public ErrorException(
        DiagState state,
        int componentId,
        String messageKey,
        int offset,
        int totalOffset,
        Throwable cause)
    {
        this(state.getSqlState(), componentId, messageKey, cause);
    }

    public ErrorException(
        DiagState state,
        int componentId,
        String messageKey,
        String[] args,
        int offset,
        int totalOffset)
    {
        this(state.getSqlState(), componentId, messageKey, args);
    }

    public ErrorException(
        DiagState state,
        int componentId,
        String messageKey,
        String[] args,
        int offset,
        int totalOffset,
        Throwable cause)
    {
        this(state.getSqlState(), componentId, messageKey, args, cause);
    }

    public ErrorException(DiagState state, String text, int vendorCode)
    {
        this(state.getSqlState(), text, vendorCode);
    }

    public ErrorException(DiagState state, String text, int vendorCode, Throwable cause)
    {
        this(state.getSqlState(), text, vendorCode, cause);
    }

    public ErrorException(DiagState state, String text, int vendorCode, int offset, int totalOffset)
    {
        this(state.getSqlState(), text, vendorCode);
    }

    public ErrorException(
        DiagState state, String text, int vendorCode, int offset, int totalOffset, Throwable cause)
    {
        this(state.getSqlState(), text, vendorCode, cause);
    }

    public ErrorException(String sqlState, int componentId, String messageKey)
    {
        this(sqlState, messageKey, false, componentId, NO_ARGS, null);
    }

    public ErrorException(String sqlState, int componentId, String messageKey, Throwable cause)
    {
        this(sqlState, messageKey, false, componentId, NO_ARGS, cause);
    }

    public ErrorException(String sqlState, int componentId, String messageKey, String[] args)
    {
        this(sqlState, messageKey, false, componentId, args, null);
    }

    public ErrorException(
        String sqlState, int componentId, String messageKey, String[] args, Throwable cause)
    {
        this(sqlState, messageKey, false, componentId, args, cause);
    }

    public ErrorException(
        String sqlState, int componentId, String messageKey, int offset, int totalOffset)
    {
        this(sqlState, componentId, messageKey);
    }

    public ErrorException(
        String sqlState,
        int componentId,
        String messageKey,
        int offset,
        int totalOffset,
        Throwable cause)
    {
        this(sqlState, componentId, messageKey, cause);
    }

    public ErrorException(
        String sqlState,
        int componentId,
        String messageKey,
        String[] args,
        int offset,
        int totalOffset)
    {
        this(sqlState, componentId, messageKey, args);
    }

    public ErrorException(
        String sqlState,
        int componentId,
        String messageKey,
        String[] args,
        int offset,
        int totalOffset,
        Throwable cause)
    {
        this(sqlState, componentId, messageKey, args, cause);
    }

    public ErrorException(String sqlState, String text, int vendorCode)
    {
        this(sqlState, text, true, vendorCode, NO_ARGS, null);
    }

    public ErrorException(String sqlState, String text, int vendorCode, Throwable cause)
    {
        this(sqlState, text, true, vendorCode, NO_ARGS, cause);
    }

    public ErrorException(String sqlState, String text, int vendorCode, int offset, int totalOffset)
    {
        this(sqlState, text, vendorCode);
    }

    public ErrorException(
        String sqlState, String text, int vendorCode, int offset, int totalOffset, Throwable cause)
    {
        this(sqlState, text, vendorCode, cause);
    }

    /**
     * Every public constructor ends here. A null args becomes NO_ARGS, so getMessage and
     * MessageFormat never see null.
     */
    private ErrorException(
        String sqlState,
        String keyOrText,
        boolean isPreformatted,
        int code,
        String[] args,
        Throwable cause)
    {
        m_sqlState = sqlState;
        m_keyOrText = keyOrText;
        m_isPreformatted = isPreformatted;
        m_code = code;
        m_args = (null == args) ? NO_ARGS : args;
        // Throwable's own cause constructors would fix a null cause, making a later initCause fail.
        if (null != cause)
        {
            initCause(cause);
        }
    }

    public String getSqlState()
    {
        return m_sqlState;
    }

    public ExceptionType getExceptionType()
    {
        return m_exceptionType;
    }

    /**
     * @return The message key, or the text of a preformatted message.
     */
    public String getMessageKeyOrText()
    {
        return m_keyOrText;
    }

    /**
     * @return The message arguments, empty when there are none.
     */
    public String[] getMessageParams()
    {
        return m_args;
    }

    public boolean hasPreformattedMessage()
    {
        return m_isPreformatted;
    }

    /**
     * Formats the keyed message from its pattern in the source; does nothing for a preformatted
     * message, a null source or a key the source does not know.
     */
    public void loadMessage(IMessageSource source, Locale locale)
    {
        if (m_isPreformatted || null == source)
        {
            return;
        }
        // A null locale falls back to the JVM default. The same locale picks the pattern and
        // formats numbers and dates inside it.
        Locale loc = (null == locale) ? Locale.getDefault() : locale;
        // The key is looked up among the messages registered under component id m_code.
        String pattern = source.loadMessage(loc, m_code, m_keyOrText);
        if (null != pattern)
        {
            // MessageFormat fills {0}, {1} and so on from m_args: the pattern "Bad {0}" with args
            // ["x"] gives "Bad x". A single quote in a pattern quotes text, so a literal quote
            // must be doubled. A later call with another locale replaces the text.
            m_message = new MessageFormat(pattern, loc).format(m_args);
        }
    }

    /**
     * @return The vendor code of a preformatted message, else the component id; the message is
     *         loaded first when a source is given.
     */
    public int getNativeErrorCode(Locale locale, IMessageSource source)
    {
        // Loads the message as a side effect, so getMessage afterwards returns the formatted text.
        loadMessage(source, locale);
        return m_code;
    }

    /**
     * @return The loaded or preformatted text, else the key followed by its arguments.
     */
    @Override
    public String getMessage()
    {
        if (m_isPreformatted)
        {
            return m_keyOrText;
        }
        if (null != m_message)
        {
            return m_message;
        }
        // This is the fallback before loading or for an unknown key: key "K" with args ["a", "b"]
        // gives "K: a, b".
        return (0 == m_args.length) ? m_keyOrText : m_keyOrText + ": " + String.join(", ", m_args);
    }
}
