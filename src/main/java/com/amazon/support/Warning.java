/*
 * Pairs a WarningCode with its message text; the constructor sets both once and the getters return
 * them unchanged.
 */
package com.amazon.support;

/**
 * A warning posted to an IWarningListener.
 */
public class Warning
{
    private final WarningCode m_code;

    private final String m_message;

    public Warning(WarningCode code, String message)
    {
        m_code = code;
        m_message = message;
    }

    public WarningCode getWarningCode()
    {
        return m_code;
    }

    public String getMessage()
    {
        return m_message;
    }
}
