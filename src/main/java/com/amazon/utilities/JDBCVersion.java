package com.amazon.utilities;

/**
 * The JDBC version an object implements.
 */
public enum JDBCVersion
{
    /**
     * Declared oldest first, so compareTo orders the versions ascending.
     */
    JDBC41,
    JDBC42
}
