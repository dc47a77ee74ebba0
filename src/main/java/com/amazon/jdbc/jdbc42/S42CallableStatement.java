/*
 * Adds the JDBC 4.2 SQLType overloads and the large-count execution calls to callable statements.
 * Each SQLType overload of registerOutParameter and setObject turns the type into its vendor type
 * number and hands off to the integer-typed version inherited from the JDBC 4.1 class. The
 * name-based forms first resolve the name with getParameterIndex. executeLargeBatch and
 * executeLargeUpdate run the shared batch and update paths and return their counts as long.
 * getArray wraps an output parameter's array value in an S42Array tied to the parent connection's
 * DSI connection.
 */
package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SPreparedStatement;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc41.S41CallableStatement;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.JDBCVersion;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.sql.SQLType;

/**
 * SCallableStatement implementation that implements JDBC 4.2 interface for
 * CallableStatement.
 */
public class S42CallableStatement extends
    S41CallableStatement
{
    private long m_longMaxRows = Long.MAX_VALUE;

    /**
     * Constructor for S42CallableStatement.
     *
     * @param escapeProcessedSQL   The SQL text for the statement which may
     *        contain placeholders.
     * @param dsiStatement          The DSI Statement instance for this
     *        callable statement.
     * @param parentConnection The parent connection.
     * @param defaultFetchSize The default fetch size.
     */
    public S42CallableStatement(
        String escapeProcessedSQL,
        IStatement dsiStatement,
        SConnection parentConnection,
        int defaultFetchSize)
        throws SQLException
    {
        super(escapeProcessedSQL, dsiStatement, parentConnection, defaultFetchSize);
        // Assigned once the super constructor has finished, so this value is the one the statement
        // keeps.
        m_jdbcVersion = JDBCVersion.JDBC42;
    }

    //////////////////////////////////////////////////////////////////////////
    // java.sql.CallableStatement interface methods
    //////////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerOutParameter(int parameterIndex, SQLType type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, type);

        // A null type fails this instanceof test and takes the else branch, which is reported as a
        // not-capable feature; any non-null SQLType passes.
        if (type instanceof SQLType)
        {
            // Delegating call to registerOutParameter(int, SQLType, int) with a scale of 0.
            registerOutParameter(parameterIndex, type, 0);

            // For exact numeric types the scale entry is then removed, so these parameters are
            // left with no recorded scale rather than the 0 passed above. Other types keep
            // whatever the three-argument call stored.
            if (TypeUtilities.isExactNumericType(type.getVendorTypeNumber()))
            {
                m_parameterScale.remove(Integer.valueOf(parameterIndex));
            }
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void registerOutParameter(int parameterIndex, SQLType type, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, type, scale);

        if (type instanceof SQLType)
        {
            // The Integer vendor number is unboxed to the int code that the inherited overload
            // takes, so a null vendor number throws NullPointerException here.
            registerOutParameter(parameterIndex, type.getVendorTypeNumber(), scale);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void registerOutParameter(int parameterIndex, SQLType type, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, type, typeName);

        if (type instanceof SQLType)
        {
            // Same conversion as above, with the user-defined type name passed through unchanged.
            registerOutParameter(parameterIndex, type.getVendorTypeNumber(), typeName);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void registerOutParameter(String parameterName, SQLType type) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, type);

        if (type instanceof SQLType)
        {
            // Delegating call to registerOutParameter(String, SQLType, int) with a scale of 0.
            registerOutParameter(parameterName, type, 0);

            // Same scale removal as in the index form; the name is resolved to its index again to
            // find the entry.
            if (TypeUtilities.isExactNumericType(type.getVendorTypeNumber()))
            {
                m_parameterScale.remove(Integer.valueOf(getParameterIndex(parameterName)));
            }
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void registerOutParameter(String parameterName, SQLType type, int scale) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, type, scale);

        if (type instanceof SQLType)
        {
            // Passes the name through unchanged together with the vendor type number.
            registerOutParameter(parameterName, type.getVendorTypeNumber(), scale);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void registerOutParameter(String parameterName, SQLType type, String typeName) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, type, typeName);

        if (type instanceof SQLType)
        {
            registerOutParameter(parameterName, type.getVendorTypeNumber(), typeName);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setObject(int parameterIndex, Object x, SQLType targetSqlType) throws SQLException
    {
        if (targetSqlType instanceof SQLType)
        {
            try
            {
                LogUtilities.logFunctionEntrance(m_logger, parameterIndex, x, targetSqlType);

                // The scale defaults to 0 for every value except a BigDecimal.
                short scale = 0;

                // Set default scale for type BigDecimal.
                if (x instanceof BigDecimal)
                {
                    // For a BigDecimal the scale is taken from the exact-numeric metadata built
                    // for that value, so the caller does not need to supply one.
                    scale = createExactNumMetadata((BigDecimal) x, 2).getScale();
                }

                // The short scale widens to int, and the four-argument overload below does the
                // type-code conversion.
                setObject(parameterIndex, x, targetSqlType, scale);
            }
            catch (Exception e)
            {
                // A failure in the scale derivation or in the delegated call is reported through
                // the converter.
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized void setObject(int parameterIndex, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException
    {
        LogUtilities.logFunctionEntrance(getLogger(), parameterIndex, x, targetSqlType, scaleOrLength);

        if (targetSqlType instanceof SQLType)
        {
            // Every index-based SQLType setObject path ends here, handing the vendor number and
            // the scale or length to the inherited int-typed setObject.
            setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber(), scaleOrLength);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void setObject(String parameterName, Object x, SQLType targetSqlType) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, x, targetSqlType);

        if (targetSqlType instanceof SQLType)
        {
            // The name is resolved once and then follows the index path, so the BigDecimal scale
            // default applies to name-based calls as well.
            setObject(getParameterIndex(parameterName), x, targetSqlType);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized void setObject(String parameterName, Object x, SQLType targetSqlType, int scaleOrLength) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, parameterName, x, targetSqlType, scaleOrLength);

        if (targetSqlType instanceof SQLType)
        {
            // The name is resolved and the given scale or length is passed through unchanged.
            setObject(getParameterIndex(parameterName), x, targetSqlType, scaleOrLength);
        }
        else
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.DRIVER_NOT_CAPABLE,
                m_warningListener,
                ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public synchronized long[] executeLargeBatch() throws SQLException, BatchUpdateException
    {
        try
        {
            // Runs the accumulated batch and classifies the outcome; the switch turns each outcome
            // into long counts.
            SPreparedStatement.BatchExecResult execResult = executePreparedAnyBatch();
            switch (execResult)
            {
                // When every parameter set failed input conversion there are no executor results,
                // so null is passed and the counts come only from the recorded conversion errors.
                case BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION:
                   return
                        processLargeBatchResults
                        (
                            null,
                            getBatchParamConversionErrors(),
                            SStatement.BatchType.MULTI_PARAM_SET
                        );
    
                case BATCH_EXEC_NO_BATCHES:
                    // An empty batch yields an empty array rather than an error.
                    return new long[0];
    
                case BATCH_EXEC_SUCCEEDED:
                    // Results from the query executor are combined with any conversion errors
                    // recorded for individual parameter sets.
                    return
                        processLargeBatchResults
                        (
                            m_queryExecutor.getResults(),
                            getBatchParamConversionErrors(),
                            SStatement.BatchType.MULTI_PARAM_SET
                        );
    
                default:
                    // An outcome with no case here throws, and the catch below converts it to an
                    // SQLException like any other failure.
                    throw new RuntimeException(
                        "Invalid enum value: " 
                        + execResult.name());
            }
        }
        catch (Exception exception)
        {
            throw ExceptionConverter.getInstance().toSQLException(exception, m_warningListener, m_logger);
        }
    }

    @Override
    public synchronized long executeLargeUpdate() throws SQLException
    {
        // Delegates to the shared executeAnyUpdate path and returns its count as a long.
        return executeAnyUpdate();
    }

    //////////////////////////////////////////////////////////////////////////
    // Other public methods
    //////////////////////////////////////////////////////////////////////////
    @Override
    public Array getArray(int parameterIndex) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex);
            // The open check comes first, so a closed statement fails before any output value is
            // read.
            checkIfOpen();

            // Fetches the output value held for this index as a DataWrapper.
            DataWrapper dataWrapper =
                getOutputParameterValue(parameterIndex);

            // The array needs the DSI connection that lies under the parent JDBC connection, not
            // the JDBC connection itself.
            IConnection connection = this.getParentConnection().getConnection();
            // Each call builds a new S42Array over the wrapper's array value.
            return new S42Array(dataWrapper.getArray(), connection, m_logger, m_warningListener);
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
