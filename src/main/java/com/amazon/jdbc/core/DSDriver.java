package com.amazon.jdbc.core;

import com.amazon.support.exceptions.ExceptionBuilder;

/**
 * The component of the JDBC layer's own messages (CommonJDBCMessageKey).
 */
public final class DSDriver
{
    /** Component id the CommonJDBCMessageKey messages are registered under. */
    public static final int COMMON_COMPONENT_ID = 3;

    /** Bundle of the CommonJDBCMessageKey messages. */
    public static final String COMMON_MESSAGES = "com.amazon.jdbc.exceptions.messages";

    /**
     * Builds the exceptions of the CommonJDBCMessageKey messages under COMMON_COMPONENT_ID.
     */
    public static final ExceptionBuilder s_CommonMessages = new ExceptionBuilder(COMMON_COMPONENT_ID);

    /**
     * The class only holds constants and is never instantiated.
     */
    private DSDriver()
    {
    }
}
