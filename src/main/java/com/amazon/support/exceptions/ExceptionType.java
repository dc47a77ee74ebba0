package com.amazon.support.exceptions;

/**
 * Picks the java.sql.SQLException subclass an error is reported as, and the state of a general
 * exception of that kind.
 */
public enum ExceptionType
{
    /**
     * Several types share DIAG_GENERAL_ERROR. Only the type, not the state, tells NON_TRANSIENT
     * apart from CLIENT_INFO or DEFAULT.
     */
    DEFAULT(DiagState.DIAG_GENERAL_ERROR),
    NON_TRANSIENT(DiagState.DIAG_GENERAL_ERROR),
    DATA(DiagState.DIAG_DATA_EXCEPTION),
    FEATURE_NOT_IMPLEMENTED(DiagState.DIAG_OPTL_FEAT_NOT_IMPLD),
    TIME_OUT(DiagState.DIAG_TIMEOUT_EXPIRED),
    CLIENT_INFO(DiagState.DIAG_GENERAL_ERROR);

    private final DiagState m_state;

    ExceptionType(DiagState state)
    {
        m_state = state;
    }

    public DiagState getDiagState()
    {
        return m_state;
    }
}
