/*
 * Hands out the shared SConnection through a handle: every call goes through call or run, which
 * refuse a closed handle and forward the call. When a forwarded call throws an SQLException and
 * the DSI connection is no longer alive, the failure is reported to the SPooledConnection before
 * being rethrown. Closing marks the handle closed and passes it to the pooled connection's
 * onHandleClosed, with the same dead-connection check if that fails. The handle's closed flag is
 * separate from the SConnection's, so a closed handle refuses calls even while the physical
 * connection is open.
 */
package com.amazon.jdbc.common;

import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;

/**
 * The connection a pooled connection gives out. Each call checks that the handle is open and
 * goes to the physical connection; a failure that leaves the physical connection dead is
 * reported to the pooled connection. Closing the handle hands the physical connection back.
 */
public abstract class SConnectionHandle implements Connection
{
    /**
     * Every call is forwarded here; its DSI connection's isAlive decides whether a failure is
     * reported to the pool.
     */
    protected final SConnection m_connection;

    /**
     * Told when this handle closes and when a failure leaves the physical connection dead.
     */
    protected final SPooledConnection m_pooledConnection;

    /**
     * Volatile so isClosed and isValid see a close made on another thread; it is set once and
     * never cleared.
     */
    protected volatile boolean m_isClosed;

    protected SConnectionHandle(SConnection connection, SPooledConnection pooledConnection) throws SQLException
    {
        m_connection = connection;
        m_pooledConnection = pooledConnection;
    }

    /**
     * @throws SQLException When the handle is closed.
     */
    protected void checkIfOpen() throws SQLException
    {
        if (m_isClosed)
        {
            // Built with the physical connection's warning listener, the same key and type
            // SConnection uses for its own closed error.
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_connection.getWarningListener(), ExceptionType.DEFAULT);
        }
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        // Even statement creation goes through call, so no statement can be made through a closed
        // handle.
        return call(() -> m_connection.createStatement());
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return call(() -> m_connection.createStatement(resultSetType, resultSetConcurrency));
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        return call(() -> m_connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return call(() -> m_connection.prepareCall(sql));
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return call(() -> m_connection.prepareCall(sql, resultSetType, resultSetConcurrency));
    }

    @Override
    public CallableStatement prepareCall(
        String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        return call(() -> m_connection.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability));
    }

    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        return call(() -> m_connection.nativeSQL(sql));
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        // Auto-commit and the transaction are held by the shared SConnection, not by this handle.
        run(() -> m_connection.setAutoCommit(autoCommit));
    }

    @Override
    public boolean getAutoCommit() throws SQLException
    {
        return call(() -> m_connection.getAutoCommit());
    }

    @Override
    public void commit() throws SQLException
    {
        run(() -> m_connection.commit());
    }

    @Override
    public void rollback() throws SQLException
    {
        run(() -> m_connection.rollback());
    }

    @Override
    public void rollback(Savepoint savepoint) throws SQLException
    {
        run(() -> m_connection.rollback(savepoint));
    }

    @Override
    public Savepoint setSavepoint() throws SQLException
    {
        return call(() -> m_connection.setSavepoint());
    }

    @Override
    public Savepoint setSavepoint(String name) throws SQLException
    {
        return call(() -> m_connection.setSavepoint(name));
    }

    @Override
    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        run(() -> m_connection.releaseSavepoint(savepoint));
    }

    /**
     * Hands the physical connection back to its pooled connection; a closed handle is left as
     * it is.
     */
    @Override
    public void close() throws SQLException
    {
        // A second close returns at once without telling the pooled connection again.
        if (m_isClosed)
        {
            return;
        }
        // Set before the callback, so the handle stays closed even if onHandleClosed throws.
        m_isClosed = true;
        try
        {
            m_pooledConnection.onHandleClosed(this);
        }
        catch (SQLException e)
        {
            // Only a failure that left the DSI connection dead is reported as a handle error; the
            // exception is rethrown either way.
            if (!m_connection.getConnection().isAlive())
            {
                m_pooledConnection.onHandleError(e);
            }
            throw e;
        }
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return m_isClosed;
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        return call(() -> m_connection.getMetaData());
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        run(() -> m_connection.setReadOnly(readOnly));
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        return call(() -> m_connection.isReadOnly());
    }

    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        run(() -> m_connection.setCatalog(catalog));
    }

    @Override
    public String getCatalog() throws SQLException
    {
        return call(() -> m_connection.getCatalog());
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        run(() -> m_connection.setTransactionIsolation(level));
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        return call(() -> m_connection.getTransactionIsolation());
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        return call(() -> m_connection.getWarnings());
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        run(() -> m_connection.clearWarnings());
    }

    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        return call(() -> m_connection.getTypeMap());
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        run(() -> m_connection.setTypeMap(map));
    }

    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        run(() -> m_connection.setHoldability(holdability));
    }

    @Override
    public int getHoldability() throws SQLException
    {
        return call(() -> m_connection.getHoldability());
    }

    @Override
    public Clob createClob() throws SQLException
    {
        return call(() -> m_connection.createClob());
    }

    @Override
    public Blob createBlob() throws SQLException
    {
        return call(() -> m_connection.createBlob());
    }

    @Override
    public NClob createNClob() throws SQLException
    {
        return call(() -> m_connection.createNClob());
    }

    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        return call(() -> m_connection.createSQLXML());
    }

    /**
     * @return False when the handle is closed.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        // The flag is checked first, so a closed handle answers false instead of the error call
        // would throw.
        return !m_isClosed && call(() -> m_connection.isValid(timeout));
    }

    @Override
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException
    {
        return call(() -> m_connection.createArrayOf(typeName, elements));
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        return call(() -> m_connection.createStruct(typeName, attributes));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // The handle itself is checked first, then the physical connection.
        return call(() -> iface.isInstance(this) || m_connection.isWrapperFor(iface));
    }

    /**
     * @return This handle, or else the physical connection, as iface.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return call(() -> iface.isInstance(this) ? iface.cast(this) : m_connection.unwrap(iface));
    }

    private <T> T call(Call<T> body) throws SQLException
    {
        // Checked outside the try, so the closed-handle error is never reported to the pooled
        // connection.
        checkIfOpen();
        try
        {
            return body.call();
        }
        catch (SQLException e)
        {
            // An error on a live connection, such as an invalid argument, is rethrown without a
            // report; only a dead connection is reported.
            if (!m_connection.getConnection().isAlive())
            {
                m_pooledConnection.onHandleError(e);
            }
            throw e;
        }
    }

    private void run(Action body) throws SQLException
    {
        // Returns null to fit a void body into call, so both share the open check and error
        // report.
        call(() ->
        {
            body.run();
            return null;
        });
    }

    /**
     * Only SQLException can escape a body, so call needs no conversion of other exceptions.
     */
    private interface Call<T>
    {
        T call() throws SQLException;
    }

    private interface Action
    {
        void run() throws SQLException;
    }
}
