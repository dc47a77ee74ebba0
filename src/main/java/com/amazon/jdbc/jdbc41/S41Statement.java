/*
 * Creates statements that report JDBC 4.1 as their version and build JDBC 4.1 result sets for
 * them. When the base statement needs a result set, createResultSet wraps the DSI result in either
 * an updatable or a read-only forward-only result set, gives it this statement as parent and
 * applies the default fetch size. closeOnCompletion and isCloseOnCompletion set and read the
 * shared m_closeOnCompletion flag. Both require the statement to be open, and both are
 * synchronized on the statement, so a reader sees the last value that was set.
 */
package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SStatement;
import com.amazon.support.LogUtilities;
import com.amazon.utilities.JDBCVersion;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Adds JDBC4.1-specific features to SStatement.
 */
public class S41Statement extends SStatement
{
    /**
     * Constructor for S41Statement.
     *
     * @param dsiStatement    The underlying DSI Statement.
     * @param parentConnection      The parent connection.
     * @param defaultFetchSize    The default fetch size.
     */
    public S41Statement(
        IStatement dsiStatement, SConnection parentConnection, int defaultFetchSize)
    {
        super(dsiStatement, parentConnection, defaultFetchSize);
        // Assigned after super returns, so it replaces any version value set during base
        // construction.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    @Override
    protected ResultSet createResultSet(
            IResultSet dsiResultSet,
            boolean isUpdatable,
            int defaultFetchSize) throws SQLException
    {
        ResultSet resultSet;
        // The flag alone chooses the class; both receive this statement as parent and share its
        // logger.
        if (isUpdatable)
        {
            resultSet = new S41UpdatableForwardResultSet(this, dsiResultSet, getLogger());
        }
        else
        {
            resultSet = new S41ForwardResultSet(this, dsiResultSet, getLogger());
        }

        // Initialize the fetch size.
        resultSet.setFetchSize(defaultFetchSize);

        return resultSet;
    }

    //////////////////////////////////////////////////////////////////////////
    // java.sql.Statement interface methods
    //////////////////////////////////////////////////////////////////////////
    @Override
    public synchronized void closeOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // The flag is set only after the open check passes; a closed statement throws and
            // leaves the flag unchanged.
            m_closeOnCompletion = true;
        }
        catch (Exception e)
        {
            // Any failure, including the closed-statement error from checkIfOpen, leaves as an
            // SQLException built by the shared converter with this statement's warning listener
            // and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public synchronized boolean isCloseOnCompletion() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            return m_closeOnCompletion;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }
}
