package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.jdbc.jdbc41.S41Connection;
import com.amazon.support.LogUtilities;

import java.sql.Array;
import java.sql.SQLException;

/**
 * The JDBC 4.2 connection.
 */
public class S42Connection extends S41Connection
{
    /**
     * @param url The URL the connection was opened with, or null.
     */
    public S42Connection(IConnection connection, String url) throws SQLException
    {
        super(connection, url);
    }

    /**
     * @param typeName The server's name of the element type.
     */
    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, typeName, elements);
        // The element type name is passed to the DSI connection as given, and S42Array wraps the
        // array it returns.
        return call(() -> new S42Array(
            getConnection().createArray(typeName, elements), getConnection(), m_logger, getWarningListener()));
    }
}
