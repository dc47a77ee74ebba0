package com.amazon.jdbc.common;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.support.ILogger;

import java.sql.SQLException;

import javax.sql.PooledConnection;

/**
 * Makes the JDBC objects of one JDBC version: the driver and the data sources make their
 * connections with it, and the connections their statements, metadata and pooled handles.
 */
public abstract class JDBCObjectFactory
{
    /**
     * @param defaultFetchSize The rows fetched per block when the statement does not set it.
     */
    protected abstract SCallableStatement createCallableStatement(
        String sql, IStatement dsiStatement, SConnection parentConnection, int defaultFetchSize)
        throws SQLException;

    /**
     * @param url The URL the connection was opened with, or null.
     */
    protected abstract SConnection createConnection(IConnection dsiConnection, String url)
        throws SQLException;

    /**
     * The handle is made for actualConnection on behalf of pooledConnection.
     */
    protected abstract SConnectionHandle createConnectionHandle(
        SConnection actualConnection, SPooledConnection pooledConnection) throws SQLException;

    protected abstract SDatabaseMetaData createDatabaseMetaData(SConnection connection, ILogger logger)
        throws SQLException;

    /**
     * AbstractDataSource calls this with a freshly opened connection, using the factory stored on
     * that connection.
     */
    protected abstract PooledConnection createPooledConnection(SConnection connection)
        throws SQLException;

    protected abstract SPreparedStatement createPreparedStatement(
        String sql, IStatement dsiStatement, SConnection parentConnection, int defaultFetchSize)
        throws SQLException;

    /**
     * defaultFetchSize applies as for createCallableStatement.
     */
    protected abstract SStatement createStatement(
        IStatement dsiStatement, SConnection parentConnection, int defaultFetchSize)
        throws SQLException;
}
