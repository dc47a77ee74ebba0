package com.amazon.support;

/**
 * Warning codes, each with its SQLSTATE.
 */
public enum WarningCode
{
    /**
     * SQLSTATE class 01 is a warning; subclass 000 means no subclass.
     */
    GENERAL_WARNING("01000");

    private final String m_sqlState;

    WarningCode(String sqlState)
    {
        m_sqlState = sqlState;
    }

    public String getSqlState()
    {
        return m_sqlState;
    }
}
