/*
 * Maps each diagnostic state to its SQLSTATE string, fixed when the constant is made;
 * ExceptionType ties each error kind to one of these states.
 */
package com.amazon.support.exceptions;

/**
 * Diagnostic states, each with its SQLSTATE.
 */
public enum DiagState
{
    DIAG_GENERAL_ERROR("HY000"),
    DIAG_COMM_LINK_FAILURE("08S01"),
    DIAG_CONN_NOT_OPEN("08003"),
    DIAG_DATA_EXCEPTION("22000"),
    DIAG_FUNC_SEQUENCE_ERR("HY010"),
    DIAG_INVALID_ATTR_OPT_IDENT("HY092"),
    DIAG_INVALID_ATTR_VAL("HY024"),
    DIAG_INVALID_AUTH_SPEC("28000"),
    DIAG_INVALID_DESC_INDEX("07009"),
    DIAG_INVALID_DFLT_PARAM("07S01"),
    DIAG_OPER_CANCELED("HY008"),
    DIAG_OPTL_FEAT_NOT_IMPLD("HYC00"),
    DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION("42000"),
    DIAG_TIMEOUT_EXPIRED("HYT00");

    private final String m_sqlState;

    DiagState(String sqlState)
    {
        m_sqlState = sqlState;
    }

    /**
     * ErrorException's DiagState constructors call this and keep only the returned string, not the
     * constant.
     */
    public String getSqlState()
    {
        return m_sqlState;
    }
}
