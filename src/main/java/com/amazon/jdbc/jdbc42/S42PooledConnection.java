/*
 * Wraps a driver connection as a JDBC 4.2 pooled connection; the constructor passes the connection
 * on, and all pooling behaviour comes from S41PooledConnection.
 */
package com.amazon.jdbc.jdbc42;

import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.jdbc41.S41PooledConnection;

import java.sql.SQLException;

/**
 * The JDBC 4.2 pooled connection.
 */
public class S42PooledConnection extends S41PooledConnection
{
    public S42PooledConnection(SConnection connection) throws SQLException
    {
        super(connection);
    }
}
