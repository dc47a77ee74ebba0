package com.amazon.exceptions;

import com.amazon.support.exceptions.DiagState;

/**
 * Keys of the JDBC layer's messages. A key with a state reports it whatever the exception type;
 * the others take the state of their type.
 */
public enum JDBCMessageKey
{
    /**
     * The constant names are passed as the message ids, so renaming one changes which message is
     * looked up. A key given a state reports it for every exception type.
     */
    ARRAY_FREED(DiagState.DIAG_FUNC_SEQUENCE_ERR),
    CONNECTION_CLOSED(DiagState.DIAG_CONN_NOT_OPEN),
    DRIVER_NOT_CAPABLE,
    FRACTIONAL_TRUNCATION,
    INVALID_COLUMN_INDEX(DiagState.DIAG_INVALID_DESC_INDEX),
    INVALID_COLUMN_NAME(DiagState.DIAG_INVALID_DESC_INDEX),
    INVALID_CURSOR_POSITION(DiagState.DIAG_FUNC_SEQUENCE_ERR),
    INVALID_OUTPUT_INDEX(DiagState.DIAG_INVALID_DESC_INDEX),
    INVALID_PARAM_INDEX(DiagState.DIAG_INVALID_DESC_INDEX),
    INVALID_PARAM_TYPE,
    INVALID_REGISTER_TYPE,
    INVALID_RETRIEVE_TYPE,
    INVALID_SCALE,
    INVALID_STMT_ACTION(DiagState.DIAG_FUNC_SEQUENCE_ERR),
    INVALID_VALUE,
    NOT_OUTPUT_REGISTERED(DiagState.DIAG_FUNC_SEQUENCE_ERR),
    NO_RESULTSET_GENERATED,
    NO_ROWCOUNT_GENERATED,
    NUMERIC_OVERFLOW,
    PARAM_NOT_SET,
    PARAM_OBJECT_MISMATCH,
    RESULTSET_CLOSED(DiagState.DIAG_FUNC_SEQUENCE_ERR),
    RESULTSET_FORWARD_ONLY,
    RESULTSET_NOT_UPDATABLE,
    RESULTSET_READ_ONLY,
    STATEMENT_CLOSED(DiagState.DIAG_FUNC_SEQUENCE_ERR);

    private final DiagState m_state;

    /**
     * With no state, getDiagState returns null and the exception type's state is used.
     */
    JDBCMessageKey()
    {
        this(null);
    }

    JDBCMessageKey(DiagState state)
    {
        m_state = state;
    }

    /**
     * @return The key's own state, or null when its exception type gives it.
     */
    public DiagState getDiagState()
    {
        return m_state;
    }
}
