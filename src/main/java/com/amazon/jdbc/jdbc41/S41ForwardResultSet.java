/*
 * Forward-only result set that reports itself as JDBC 4.1 and hands out JDBC 4.1 helper objects.
 * Column metadata is built once on first request and cached. Typed getObject calls resolve a label
 * to an index, then convert through ResultSetUtilities. Array column values are wrapped as
 * S41Array objects tied to the parent connection.
 */
package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SArray;
import com.amazon.jdbc.common.SForwardResultSet;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.utilities.JDBCVersion;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * S4 forward-only ResultSet with support for JDBC 4.1 interface.
 */
public class S41ForwardResultSet extends SForwardResultSet {
    /**
     * Constructs and initializes this object.
     *
     * @param sStatement
     *        The statement that created this result set.
     * @param innerResultSet
     *        The underlying IResultSet.
     * @param logger
     *        The logger to log to.
     */
    public S41ForwardResultSet(SStatement sStatement, IResultSet innerResultSet, ILogger logger) throws SQLException {
        super(sStatement, innerResultSet, logger);
        // Set after the super constructor runs, so it replaces whatever version the base class
        // recorded.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // Metadata is created only on the first call and reused afterwards. The columns must
            // be initialized first because the constructor below reads getResultSetColumns().
            if (null == getResultSetMetaData()) {
                initializeResultSetColumns();

                setResultSetMetadata(
                        new S41ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener()));
            }

            return getResultSetMetaData();
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try{
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, type);

            checkIfOpen();

            // Runs only after checkIfOpen, so a closed result set fails before any conversion is
            // tried.
            return ResultSetUtilities.getObjectByType(this, columnIndex, type);
        }
        catch(Exception e){
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, type);
        // The label is resolved with findColumn, and the index overload then does the open check
        // and the conversion.
        return getObject(findColumn(columnLabel), type);
    }

    @Override
    protected SArray createArrayResult(IArray array) throws SQLException {
        // Array values from the data engine are wrapped here so they carry the parent connection,
        // logger and warning listener.
        return new S41Array(array, getParentConnection(), getLogger(), getWarningListener());
    }
}
