/*
 * Provides a forward-only, updatable result set that reports JDBC 4.1 and adds the typed getObject
 * calls. Metadata is built lazily on the first getMetaData call: the base class initialises the
 * column list, the list is wrapped in an S41ResultSetMetaData, and the result is stored, so later
 * calls return the same object. Both getObject overloads end in
 * ResultSetUtilities.getObjectByType, which picks one typed getter of this result set from the
 * requested class. Errors are turned into SQLException by the shared converter.
 */
package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.common.SUpdatableForwardResultSet;
import com.amazon.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.utilities.JDBCVersion;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * SResultSet implementation that adds JDBC4.1 functionality.
 */
public class S41UpdatableForwardResultSet extends SUpdatableForwardResultSet
{

    //////////////////////////////////////////////////////////////////////////
    // java.sql.ResultSet interface methods
    //////////////////////////////////////////////////////////////////////////
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();

            // Create metadata object to wrapper DSI metadata.
            if (null == getResultSetMetaData())
            {
                // Runs before getResultSetColumns so the column list is initialised by the time it
                // is wrapped.
                initializeResultSetColumns();

                final S41ResultSetMetaData resultSetMetaData =
                    new S41ResultSetMetaData(
                        getResultSetColumns(), getLogger(), getWarningListener());

                // Storing the object here makes the null check above skip the rebuild on every
                // later call.
                setResultSetMetadata(resultSetMetaData);
            }

            return getResultSetMetaData();
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, type);
            checkIfOpen();

            // The helper reads the column through the getter matching the class; an unsupported
            // class throws from inside the helper and is converted below.
            return ResultSetUtilities.getObjectByType(this, columnIndex, type);
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, type);
        // findColumn maps the label to a column index, and the int overload then does the open
        // check and error conversion.
        return getObject(findColumn(columnLabel), type);
    }

    //////////////////////////////////////////////////////////////////////////
    // Other public methods
    //////////////////////////////////////////////////////////////////////////
    /**
     * Constructor for S41UpdatableForwardResultSet.
     *
     * @param statement        The parent Statement.
     * @param dsiResultSet     The DSI ResultSet, which contains the data for
     * this object.
     * @param logger         The logger used for logging results.
     */
    public S41UpdatableForwardResultSet(
        SStatement statement, IResultSet dsiResultSet, ILogger logger)
        throws SQLException
    {
        super(statement, dsiResultSet, logger);
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

}
