package com.amazon.jdbc.exceptions;

/**
 * Keys of the JDBC layer's own messages (component DSDriver.COMMON_COMPONENT_ID, bundle
 * com.amazon.jdbc.exceptions.messages).
 */
public enum CommonJDBCMessageKey
{
    /**
     * The constants name the messages of the bundle. Renaming one changes the key its message is
     * looked up by.
     */
    AUTOCOMMIT_ON,
    CONN_INVALID_CUSTOM_CLASS,
    CONN_INVALID_METHOD,
    DRIVER_LOAD_ERR,
    INVALID_SAVEPOINT,
    INVALID_URL,
    NOT_A_WRAPPER,
    POOLED_CONNECTION_CLOSED,
    SAVEPOINT_NAMED,
    SAVEPOINT_UNNAMED
}
