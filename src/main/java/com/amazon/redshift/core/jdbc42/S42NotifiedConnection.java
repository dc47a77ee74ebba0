package com.amazon.redshift.core.jdbc42;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.jdbc.jdbc42.S42Connection;
import com.amazon.redshift.client.interfaces.Notification;
import com.amazon.redshift.core.NotifiedConnection;
import com.amazon.redshift.core.PGCoreUtils;
import com.amazon.redshift.core.PGDSIOverrideHelper;
import com.amazon.redshift.core.PGJDBCConnection;
import com.amazon.support.LogUtilities;

import java.sql.SQLException;
import java.util.List;

public class S42NotifiedConnection extends S42Connection implements NotifiedConnection
{
    public S42NotifiedConnection(IConnection connection, String connectionURL) throws SQLException
    {
        super(connection, connectionURL);
    }

    /**
     * Returns recent notifications.
     * @return list of recent {@link Notification notifications}
     */
    @Override
    public List<Notification> getNotifications()
    {
        // Notifications are read from the connection's warning listener; this class keeps no list
        // of its own.
        return PGCoreUtils.getNotifications(getWarningListener());
    }

    /**
     * Clear notifications if any. 
     */
    @Override
    public void clearNotifications()
    {
        // Clears the same warning listener that getNotifications reads from.
        PGCoreUtils.clearNotifications(getWarningListener());
    }

    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        // The validation query runs only when the base check passes, so a connection already known
        // to be invalid never sends a query.
        boolean isValid = super.isValid(timeout);

        if (isValid)
        {
            // run a validation query to ensure the Connection is actually reachable
            return PGDSIOverrideHelper.checkIsValidQuery((PGJDBCConnection) getDSIConnection());
        }

        return false;
    }

    @Override
    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        if (m_logger.isEnabled()){
            LogUtilities.logDebug("value of autocommit in S42NotifiedConnection " + autoCommit, m_logger);
        }
        // The client's autocommit flag follows once the base class has applied the change, so a
        // COMMIT that fails leaves both off.
        super.setAutoCommit(autoCommit);
        ((PGJDBCConnection)this.getDSIConnection()).getPostgresqlClient().setConnectionAutoCommit(autoCommit);
    }
}
