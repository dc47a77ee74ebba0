package com.amazon.dsi.dataengine.utilities;

/**
 * The row order asked of a catalog result.
 */
public enum OrderType
{
    /** Any order. */
    NONE,
    /** The order the JDBC 4.1 DatabaseMetaData documentation gives for each call. */
    JDBC_41
}
