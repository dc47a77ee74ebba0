package com.amazon.jdbc.common;

import com.amazon.jdbc.exceptions.CommonJDBCMessageKey;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * A physical connection kept by a connection pool. It gives out one handle at a time; closing
 * the handle hands the connection back and tells the connection event listeners.
 */
public abstract class SPooledConnection implements PooledConnection
{
    private final SConnection m_connection;

    /**
     * Copy-on-write lists let listeners be added or removed while events are being sent. Each loop
     * sees the list as it was when the loop began.
     */
    private final List<ConnectionEventListener> m_connectionListeners = new CopyOnWriteArrayList<>();

    private final List<StatementEventListener> m_statementListeners = new CopyOnWriteArrayList<>();

    private SConnectionHandle m_handle;

    private boolean m_isClosed;

    protected SPooledConnection(SConnection connection) throws SQLException
    {
        m_connection = connection;
    }

    /**
     * Closes the handle given out before, if still open, and gives a new one.
     */
    @Override
    public synchronized Connection getConnection() throws SQLException
    {
        if (m_isClosed)
        {
            throw m_connection.error(CommonJDBCMessageKey.POOLED_CONNECTION_CLOSED);
        }
        // Only one handle is live at a time, so the earlier one is closed before a new one is
        // made.
        if (null != m_handle)
        {
            m_handle.close();
        }
        m_handle = m_connection.m_objectFactory.createConnectionHandle(m_connection, this);
        return m_handle;
    }

    /**
     * @return The handle given out last, or null when it is closed.
     */
    public synchronized Connection getConnectionHandle()
    {
        return m_handle;
    }

    /**
     * Closes the physical connection; the open handle, if any, is closed with it.
     */
    @Override
    public synchronized void close() throws SQLException
    {
        if (m_isClosed)
        {
            return;
        }
        // Set before the connection is closed, so a second call returns at once even when the
        // first one threw.
        m_isClosed = true;
        if (null != m_handle)
        {
            // The handle is only marked closed, and the physical connection is closed next. No
            // connectionClosed event is sent from here.
            m_handle.m_isClosed = true;
            m_handle = null;
        }
        m_connection.close();
    }

    @Override
    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        m_connectionListeners.add(listener);
    }

    @Override
    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        m_connectionListeners.remove(listener);
    }

    @Override
    public void addStatementEventListener(StatementEventListener listener)
    {
        m_statementListeners.add(listener);
    }

    @Override
    public void removeStatementEventListener(StatementEventListener listener)
    {
        m_statementListeners.remove(listener);
    }

    /**
     * Tells the connection event listeners that the physical connection can no longer be used.
     */
    public void onHandleError(SQLException error)
    {
        ConnectionEvent event = new ConnectionEvent(this, error);
        for (ConnectionEventListener listener : m_connectionListeners)
        {
            listener.connectionErrorOccurred(event);
        }
    }

    public void onStatementClosed(PreparedStatement statement)
    {
        StatementEvent event = new StatementEvent(this, statement);
        for (StatementEventListener listener : m_statementListeners)
        {
            listener.statementClosed(event);
        }
    }

    public void onStatementError(PreparedStatement statement, SQLException error)
    {
        StatementEvent event = new StatementEvent(this, statement, error);
        for (StatementEventListener listener : m_statementListeners)
        {
            listener.statementErrorOccurred(event);
        }
    }

    /**
     * Takes the physical connection back from a closed handle: its statements are closed and
     * its transaction rolled back, then the connection event listeners are told.
     */
    void onHandleClosed(SConnectionHandle handle) throws SQLException
    {
        synchronized (this)
        {
            // Only the current handle is cleared. A handle that getConnection has already replaced
            // must not drop the newer one when it closes.
            if (handle == m_handle)
            {
                m_handle = null;
            }
        }
        // This reset runs after the lock is released, so getConnection can give out a new handle
        // while it is in progress.
        m_connection.closeStatements();
        m_connection.clearWarnings();
        // Roll back before turning auto-commit on, because under JDBC switching it on
        // mid-transaction commits the open work. The next user then starts with no open
        // transaction.
        if (!m_connection.getAutoCommit())
        {
            m_connection.rollback();
            m_connection.setAutoCommit(true);
        }
        ConnectionEvent event = new ConnectionEvent(this);
        for (ConnectionEventListener listener : m_connectionListeners)
        {
            listener.connectionClosed(event);
        }
    }
}
