package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.dsi.dataengine.utilities.ExecutionResultType;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SPreparedStatement;
import com.amazon.jdbc.common.SResultSetMetaData;
import com.amazon.support.LogUtilities;
import com.amazon.utilities.JDBCVersion;

import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * PreparedStatement wrapper class definition.
 */
public class S41PreparedStatement extends SPreparedStatement {
    /**
     * Constructs the SPreparedStatementClass to wrap a IPreparedStatement
     * implementation.
     *
     * @param sql
     *        The Sql string to prepare.
     * @param delegate
     *        IPrepare statement to wrap around.
     * @param parentConnection
     *        S4Connection that created this statement.
     */
    public S41PreparedStatement(String sql, IStatement delegate, SConnection parentConnection, int fetchSize)
    throws SQLException {
        super(sql, delegate, parentConnection, fetchSize);
        // Set after the superclass constructor, which therefore still runs with the earlier
        // version value.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    @Override
    protected ResultSet createResultSet(IResultSet iResultSet, boolean updatable, int fetchSize) throws SQLException {
        ResultSet resultSet;
        // Both branches give forward-only result sets; only the updatable one allows row changes.
        if(updatable){
            resultSet = new S41UpdatableForwardResultSet(this, iResultSet, getLogger());
        } else {
            resultSet = new S41ForwardResultSet(this, iResultSet, getLogger());
        }

        // Set the fetch size for the result set.
        resultSet.setFetchSize(fetchSize);
        // The fetch size is applied after construction, so the constructors never see it.
        return resultSet;
    }

    @Override
    synchronized public ResultSetMetaData getMetaData() throws SQLException {
        // Everything wrapped in try-catch.  Make sure to catch and throw as
        // SQLExceptions only.
        try {
            // Log function entrance.
            LogUtilities.logFunctionEntrance(getLogger());

            // Check that the connection is open.
            checkIfOpen();

            // Create an SResultSet metadata object.
            if (null == getResultSetMetaData()) {
                // Only the first execution result is looked at.
                Iterator resultItr = getQueryExecutor().getResults().getResultItr();

                // Make sure we have a result set first.
                if (!resultItr.hasNext()) {
                    // With no results there is no metadata, and null is returned.
                    return null;
                }

                // Get the result set.
                ExecutionResult result = (ExecutionResult) resultItr.next();

                // If the first result is not a result set, the cache stays null, so later calls
                // build it again.
                if (ExecutionResultType.RESULT_SET == result.getType()) {
                    setResultSetMetadata(createResultSetMetaData((IResultSet) result.getResult()));
                }

            }

            return getResultSetMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    protected SResultSetMetaData createResultSetMetaData(IResultSet iResultSet) throws SQLException {
        try {
            ArrayList selectColumns = iResultSet.getSelectColumns();

            if (null == selectColumns) {
                // No select columns means no result metadata, and null is passed back to the
                // caller.
                return null;
            }

            return new S41ResultSetMetaData(selectColumns, getLogger(), getWarningListener());
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    synchronized public ParameterMetaData getParameterMetaData() throws SQLException {
        // Everything wrapped in try-catch.  Make sure to catch and throw as
        // SQLExceptions only.
        try {
            // Log function entrance.
            LogUtilities.logFunctionEntrance(getLogger());

            // Check that the connection is open.
            checkIfOpen();

            // Create an SParameterMetaData object.
            if (null == getOpenParamMetaData()) {

                // Built once and reused until getOpenParamMetaData returns null again.
                setOpenParamMetaData(new S41ParameterMetaData(getParameterMetadataList(), getLogger(),
                        getWarningListener()));
            }

            return getOpenParamMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        try {
            // Log function entrance.
            LogUtilities.logFunctionEntrance(getLogger());

            // Check that the connection is open.
            checkIfOpen();

            // Only records the request; checkIfOpen above makes this fail on a closed statement.
            m_closeOnCompletion = true;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        try {
            // Log function entrance.
            LogUtilities.logFunctionEntrance(getLogger());

            // Check that the connection is open.
            checkIfOpen();

            return m_closeOnCompletion;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }
}
