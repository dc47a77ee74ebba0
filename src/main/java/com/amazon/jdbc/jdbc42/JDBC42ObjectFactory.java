/*
 * Supplies JDBC 4.2 classes for the connections, statements, metadata and pooling objects the
 * driver creates. Each override builds the matching S42 class from the same arguments the hook
 * receives and returns it as the base type. Callers of the factory therefore get JDBC 4.2
 * behaviour without naming those classes. Hooks not overridden here are inherited from the JDBC
 * 4.1 factory.
 */
package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.jdbc.common.SCallableStatement;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SConnectionHandle;
import com.amazon.jdbc.common.SDatabaseMetaData;
import com.amazon.jdbc.common.SPooledConnection;
import com.amazon.jdbc.common.SPreparedStatement;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc41.JDBC41ObjectFactory;
import com.amazon.support.ILogger;

import java.sql.SQLException;

import javax.sql.PooledConnection;

/**
 * Primes the JDBC 4.2 object-factory with the desired class-types.
 */
public class JDBC42ObjectFactory extends JDBC41ObjectFactory
{
    /**
     * Protected constructor
     */
    protected JDBC42ObjectFactory()
    {
        // The constructor is protected, so instances are created from this package or a subclass,
        // as JDBC42AbstractDataSource does.
        super();
    }

    @Override
    protected SCallableStatement createCallableStatement(String sql, IStatement dsiStatement, SConnection parentConnection, int defaultFetchSize)
        throws SQLException
    {
        return new S42CallableStatement(sql, dsiStatement, parentConnection, defaultFetchSize);
    }

    @Override
    protected SConnection createConnection(IConnection dsiConnection, String catalog)
        throws SQLException
    {
        return new S42Connection(dsiConnection, catalog);
    }

    @Override
    protected SConnectionHandle createConnectionHandle(final SConnection actualConnection, final SPooledConnection pooledConnection)
        throws SQLException
    {
        return new S42ConnectionHandle(actualConnection, pooledConnection);
    }

    @Override
    protected SDatabaseMetaData createDatabaseMetaData(SConnection connection, ILogger logger)
        throws SQLException
    {
        return new S42DatabaseMetaData(connection, logger);
    }

    @Override
    protected PooledConnection createPooledConnection(SConnection connection)
        throws SQLException
    {
        // The pooled connection is built around an SConnection that already exists.
        return new S42PooledConnection(connection);
    }

    @Override
    protected SPreparedStatement createPreparedStatement(String sql, IStatement dsiStatement,
        SConnection parentConnection, int defaultFetchSize) throws SQLException
    {
        return new S42PreparedStatement(sql, dsiStatement, parentConnection, defaultFetchSize);
    }

    @Override
    protected SStatement createStatement(IStatement dsiStatement, SConnection parentConnection, int defaultFetchSize)
        throws SQLException
    {
        // Plain statements become S42Statement; prepared and callable statements go through their
        // own hooks above.
        return new S42Statement(dsiStatement, parentConnection, defaultFetchSize);
    }
}
