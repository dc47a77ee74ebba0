package com.amazon.jdbc.common;

import com.amazon.support.IMessageSource;
import com.amazon.support.IWarningListener;
import com.amazon.support.Warning;

import java.sql.SQLWarning;
import java.util.Locale;

/**
 * The warning listener of a connection, statement or result set: it chains the warnings posted
 * to it as SQLWarnings until they are cleared.
 */
public class SWarningListener implements IWarningListener
{
    private final IMessageSource m_messageSource;

    private final Locale m_locale;

    private SQLWarning m_warnings;

    /**
     * @param messageSource The source of the messages; null for the driver's default one.
     * @param locale The locale of the messages; null for the default locale.
     */
    public SWarningListener(IMessageSource messageSource, Locale locale)
    {
        m_messageSource = messageSource;
        m_locale = (null == locale) ? Locale.getDefault() : locale;
    }

    @Override
    public synchronized void postWarning(Warning warning)
    {
        SQLWarning sqlWarning = new SQLWarning(warning.getMessage(), warning.getWarningCode().getSqlState());
        if (null == m_warnings)
        {
            m_warnings = sqlWarning;
        }
        else
        {
            // setNextWarning appends to the end of the chain, so warnings keep the order they were
            // posted in.
            m_warnings.setNextWarning(sqlWarning);
        }
    }

    /**
     * @return The first warning of the chain, or null when there is none.
     */
    public synchronized SQLWarning getWarnings()
    {
        return m_warnings;
    }

    public synchronized void clearWarnings()
    {
        m_warnings = null;
    }

    @Override
    public IMessageSource getMessageSource()
    {
        // The default source is looked up on each call rather than stored.
        return (null == m_messageSource) ? ProductInfoHandlerContext.getDefaultMsgSource() : m_messageSource;
    }

    @Override
    public Locale getLocale()
    {
        return m_locale;
    }
}
