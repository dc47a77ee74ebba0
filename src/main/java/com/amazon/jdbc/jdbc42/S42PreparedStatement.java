/*
 * Adds the JDBC 4.2 layer to a prepared statement on top of the 4.1 one. It chooses which
 * result-set and metadata classes get created, adds setObject overloads that take an SQLType, and
 * adds long-valued large update, batch and max-row methods. Most methods log entry, call
 * checkIfOpen, and then hand the real work to inherited helpers such as executeAnyUpdate,
 * executePreparedAnyBatch, getAnyUpdateCount and setAnyMaxRows. Result-set and parameter metadata
 * are built lazily and cached through inherited getters and setters, so the first successful build
 * fixes what later calls return. Methods with a try block pass any exception through
 * ExceptionConverter, turning failures into SQLException.
 */
package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.dsi.dataengine.utilities.ExecutionResultType;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SPreparedStatement;
import com.amazon.jdbc.common.SResultSetMetaData;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc41.S41PreparedStatement;
import com.amazon.jdbc.jdbc42.utilities.CustomSqlTypes;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.JDBCVersion;

import java.sql.BatchUpdateException;
import java.sql.JDBCType;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * JDBC 4.2 implementation of SPreparedStatement which is used to manage the
 * execution of prepared SQL queries and commands.
 *
 */
public class S42PreparedStatement extends S41PreparedStatement
{
    @SuppressWarnings("unused")
    private long m_longTotal = Long.MAX_VALUE;

    /**
     * @see com.amazon.jdbc.jdbc41.S41PreparedStatement#S41PreparedStatement(java.lang.String, com.amazon.dsi.core.interfaces.IStatement, com.amazon.jdbc.common.SConnection, int)
     */
    public S42PreparedStatement(
        String in_sql, IStatement in_statement,
        SConnection in_connection, int in_fetchSize)
        throws SQLException
    {
        // The version is assigned only after super returns, so code run inside the parent
        // constructor still sees whatever value the field held before this line.
        super(in_sql, in_statement, in_connection, in_fetchSize);
        m_jdbcVersion = JDBCVersion.JDBC42;
    }

    /**
     * Chooses the result-set class from in_isUpdatable: updatable results get
     * S42UpdatableForwardResultSet and all others get S42ForwardResultSet. Both wrap the same DSI
     * result and receive this statement and its logger.
     */
    @Override
    protected ResultSet createResultSet(
        IResultSet dsiResultSet, boolean in_isUpdatable,
        int in_fetchSize)  throws SQLException
    {
        ResultSet resultSet;
        if (in_isUpdatable)
        {
            resultSet =
                new S42UpdatableForwardResultSet(this, dsiResultSet, getLogger());
        }
        else
        {
            resultSet = new S42ForwardResultSet(this, dsiResultSet, getLogger());
        }

        // The given fetch size becomes the initial fetch size of every result set built
        // here.
        resultSet.setFetchSize(in_fetchSize);

        return resultSet;
    }

    /**
     * @see com.amazon.jdbc.common.SPreparedStatement#getMetaData()
     */
    @Override
    public synchronized ResultSetMetaData getMetaData()
        throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // Metadata is built only while the cache is empty. If the first result is not a result
            // set, or createResultSetMetaData returns null, the cache stays empty and the next
            // call looks again.
            if (null == getResultSetMetaData())
            {
                final Iterator<ExecutionResult> results =
                    getQueryExecutor().getResults().getResultItr();

                if (!results.hasNext())
                {
                    // Return null if there are no execution results.
                    return null;
                }
                final ExecutionResult result = results.next();

                // Only the first execution result is examined. If it is, for example, an update
                // count rather than a result set, nothing is cached and the getter below returns
                // null.
                if (ExecutionResultType.RESULT_SET == result.getType())
                {
                    setResultSetMetadata(
                        createResultSetMetaData((IResultSet) result.getResult()));
                }
            }

            return getResultSetMetaData();
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * @see com.amazon.jdbc.common.SPreparedStatement#createResultSetMetaData(com.amazon.dsi.dataengine.interfaces.IResultSet)
     */
    @Override
    protected SResultSetMetaData createResultSetMetaData(IResultSet in_dsiResultSet)  throws SQLException
    {
        try
        {
                final ArrayList<? extends IColumn> columns =
                    in_dsiResultSet.getSelectColumns();
                // A result with no select-column list yields null metadata instead of an empty
                // S42ResultSetMetaData, and getMetaData passes that null on to its caller.
                if (null == columns)
                {
                    return null;
                }
                return new S42ResultSetMetaData(columns, getLogger(), getWarningListener());
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * @see com.amazon.jdbc.common.SPreparedStatement#getParameterMetaData()
     */
    @Override
    public synchronized ParameterMetaData getParameterMetaData()
        throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());

            checkIfOpen();

            // Parameter metadata is built once from the inherited parameter list and is reused by
            // later calls for as long as the cached value stays set.
            if (null == getOpenParamMetaData())
            {
                setOpenParamMetaData(new S42ParameterMetaData(
                    getParameterMetadataList(), getLogger(), getWarningListener()));
            }

            return getOpenParamMetaData();
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    //---------------------------------------------------------------------
    // Java.sql.PreparedStatement Interface Methods
    //---------------------------------------------------------------------

    /**
     * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, java.sql.SQLType)
     */
    @Override
    public synchronized void setObject(
        int in_parameterIndex, Object in_parameterValue, SQLType in_targetSqlType)
        throws SQLException 
    {
        // Only JDBCType and CustomSqlTypes values are accepted. Any other SQLType is rejected as
        // not implemented, and so is a null type, because instanceof is false for null.
        if (  !(in_targetSqlType instanceof JDBCType) 
           && !(in_targetSqlType instanceof CustomSqlTypes) )
        {
            throw ExceptionConverter.getInstance().toSQLException (
                    JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                    ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
        
        // The SQLType is reduced to its vendor type number, and the int-type overload does the
        // binding; for example, JDBCType.VARCHAR passes 12, its java.sql.Types code.
        setObject(in_parameterIndex, in_parameterValue, in_targetSqlType.getVendorTypeNumber().intValue());
    }

    /**
     * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, java.sql.SQLType, int)
     */
    @Override
    public synchronized void setObject(
        int in_parameterIndex, Object in_parameterValue,
        SQLType targetJdbcType, int in_scale)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(
            getLogger(), in_parameterIndex, in_parameterValue, targetJdbcType, in_scale);

        // Applies the same type check as the three-argument form; the scale is passed unchanged to
        // the int-type overload below.
        if (  !(targetJdbcType instanceof JDBCType) 
           && !(targetJdbcType instanceof CustomSqlTypes) )
        {
            throw ExceptionConverter.getInstance().toSQLException (
                    JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener,
                    ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
        
        setObject(in_parameterIndex, in_parameterValue,
                  targetJdbcType.getVendorTypeNumber().intValue(), in_scale);
    }

    
    /**
     * @see com.amazon.jdbc.common.SPreparedStatement#executeLargeBatch()
     */
    @Override
    public synchronized long[] executeLargeBatch()
         throws SQLException, BatchUpdateException
    {
        try
        {
            // The inherited helper reports how the batch went, and each outcome maps to a long[]
            // of per-set results. When there are no batches, an empty array is returned without
            // reading any results.
            SPreparedStatement.BatchExecResult result = executePreparedAnyBatch();
            switch (result) 
            {
                case BATCH_EXEC_NO_BATCHES :
                    return new long[0];
                case BATCH_EXEC_SUCCEEDED :
                    return processLargeBatchResults(m_queryExecutor.getResults(), 
                                      getBatchParamConversionErrors(), SStatement.BatchType.MULTI_PARAM_SET);
                case BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION :
                    // Validating Input failed for all of the sets
                    // but no need to execute anything. The exception
                    // will tell everything that we need to know
                    // so just create a result with all failed entries.
                    return processLargeBatchResults(null,
                                          getBatchParamConversionErrors(), SStatement.BatchType.MULTI_PARAM_SET);

                // An outcome not listed here becomes a RuntimeException, which the catch below
                // converts into an SQLException like any other failure.
                default:
                    throw new RuntimeException(
                        "Invalid enum value: " + result.name());
            }
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    // ---------------------------------------------------------------------------------
    // Updates with SQL text are not allowed on a prepared statement.
    // ---------------------------------------------------------------------------------

    @Override
    public synchronized long executeLargeUpdate()
            throws SQLException
    {
        // Runs the prepared SQL through the inherited update path and returns its count as a long.
        return executeAnyUpdate();
    }
    
    @Override
    public synchronized long executeLargeUpdate(String in_sql)
            throws SQLException
    {
        try
        {
         LogUtilities.logFunctionEntrance(m_logger, in_sql);
         // On a closed statement checkIfOpen fails first, so the caller sees that error instead of
         // INVALID_STMT_ACTION.
         checkIfOpen();
         
         // SQL text is always refused on a prepared statement. The SQLException thrown here is
         // caught by the block below and handed to the converter a second time.
         throw ExceptionConverter.getInstance().toSQLException(
                  JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener,
                  ExceptionType.NON_TRANSIENT);    
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long executeLargeUpdate(String in_sql, int in_autoGeneratedKeys)
            throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, in_sql, in_autoGeneratedKeys);
            // Follows the same order as executeLargeUpdate(String): the open check runs first,
            // then the SQL text is refused whatever in_autoGeneratedKeys holds.
            checkIfOpen();
            
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener,
                    ExceptionType.NON_TRANSIENT);    
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long executeLargeUpdate(String in_sql, int[] in_columnIndices)
            throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, in_sql, in_columnIndices);
            // Follows the same order as the other text variants: the open check runs first, then
            // the call is refused regardless of in_columnIndices.
            checkIfOpen();
            
            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener,
                    ExceptionType.NON_TRANSIENT);    
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long executeLargeUpdate(String in_sql, String[] in_columnNames)
            throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, in_sql, in_columnNames);
            // Follows the same order as the other text variants: the open check runs first, then
            // the call is refused regardless of in_columnNames.
            checkIfOpen();

            throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener,
                    ExceptionType.NON_TRANSIENT);
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
    
    /**
     * @see com.amazon.jdbc.common.SPreparedStatement#getLargeUpdateCount()
     */
    @Override
    public synchronized long getLargeUpdateCount() throws SQLException
    {
        // Returns the inherited update-count lookup as a long.
        return getAnyUpdateCount();
    }

    
    /**
     * @see com.amazon.jdbc.common.SPreparedStatement#getLargeMaxRows()
     */
    @Override
    public synchronized long getLargeMaxRows() throws SQLException
    {
        try
        {
            // Reads the limit from the underlying statement's property store as a long, but only
            // after the open check passes.
            LogUtilities.logFunctionEntrance(m_logger);
            checkIfOpen();
            
            // Statement property 2 holds the maximum row count.
            return m_statement.getProperty(2).getLong();
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }         
    }

    /**
     * @see com.amazon.jdbc.common.SPreparedStatement#setLargeMaxRows(long)
     */
    @Override
    public synchronized void setLargeMaxRows(long in_max) throws SQLException
    {
        // Range checks and storage of the limit happen in the inherited setAnyMaxRows; this
        // override adds synchronization on the statement.
        setAnyMaxRows(in_max);       
    }
}
