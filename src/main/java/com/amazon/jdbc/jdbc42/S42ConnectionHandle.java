/*
 * Handle for a pooled connection at JDBC 4.2. It adds no members and passes the connection and its
 * pooled connection to the JDBC 4.1 handle.
 */
package com.amazon.jdbc.jdbc42;

import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SPooledConnection;
import com.amazon.jdbc.jdbc41.S41ConnectionHandle;

import java.sql.SQLException;

/**
 * The JDBC 4.2 connection handle of a pooled connection.
 */
public class S42ConnectionHandle extends S41ConnectionHandle
{
    public S42ConnectionHandle(SConnection connection, SPooledConnection pooledConnection) throws SQLException
    {
        super(connection, pooledConnection);
    }
}
