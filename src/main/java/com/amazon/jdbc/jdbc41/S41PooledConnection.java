package com.amazon.jdbc.jdbc41;

import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SPooledConnection;

import java.sql.SQLException;

/**
 * JDBC 4.1 physical connection implementation.
 */
public class S41PooledConnection extends SPooledConnection {

    /**
     * Constructor for the S41PooledConnection class
     * @param internalConn The internal physical connection
     */
    public S41PooledConnection(SConnection internalConn) throws SQLException {
        // S41ConnectionHandle casts its pooled connection to this type when it wraps prepared
        // statements.
        super(internalConn);
    }
}
