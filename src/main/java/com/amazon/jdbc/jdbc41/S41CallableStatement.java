/*
 * Adds the JDBC 4.1 members to the callable statement: the close-on-completion flag, a getObject
 * that takes a class, cached parameter metadata, and factories that produce S41 result sets,
 * arrays and metadata. The flag and metadata accessors log their entry and call checkIfOpen first,
 * so a closed statement fails before any work is done. The typed getObject routes through the
 * existing typed getters and then applies the wasNull and class checks.
 */
package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.SCallableStatement;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SResultSetMetaData;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.JDBCVersion;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Adds the JDBC 4.1 features to SCallableStatement and makes its JDBC 4.1 result sets, arrays
 * and metadata.
 */
public class S41CallableStatement extends SCallableStatement
{
    public S41CallableStatement(String sql, IStatement statement, SConnection parentConnection, int defaultFetchSize)
        throws SQLException
    {
        super(sql, statement, parentConnection, defaultFetchSize);
        // Marks this statement as JDBC 4.1 once the base constructor has finished.
        m_jdbcVersion = JDBCVersion.JDBC41;
    }

    @Override
    public synchronized void closeOnCompletion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Only records the request. Both this method and isCloseOnCompletion are synchronized on
        // the statement, so they see the same value.
        m_closeOnCompletion = true;
    }

    @Override
    public Array getArray(int parameterIndex) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex);
            checkIfOpen();
            // The output parameter's value supplies the DSI array. It is wrapped together with the
            // parent connection's DSI connection, which the S41Array needs to build its result
            // sets.
            return new S41Array(getOutputParameterValue(parameterIndex).getArray(),
                getParentConnection().getConnection(), m_logger, m_warningListener);
        }
        catch (Exception e)
        {
            // Any exception from the lookup or the wrapping reaches the caller as a SQLException
            // built with the warning listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * The value read by the getter of the class; null for NULL.
     */
    @Override
    public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
    {
        // The requested class picks the getter. The (Object) casts keep each primitive boxed as
        // its own wrapper, so Integer.class yields an Integer that passes the isInstance check
        // below. A class that is not listed, such as Object, falls back to getObject(int).
        Object value = (String.class == type) ? getString(parameterIndex)
            : (BigDecimal.class == type) ? getBigDecimal(parameterIndex)
            : (Boolean.class == type) ? (Object) getBoolean(parameterIndex)
            : (Byte.class == type) ? (Object) getByte(parameterIndex)
            : (Short.class == type) ? (Object) getShort(parameterIndex)
            : (Integer.class == type) ? (Object) getInt(parameterIndex)
            : (Long.class == type) ? (Object) getLong(parameterIndex)
            : (Float.class == type) ? (Object) getFloat(parameterIndex)
            : (Double.class == type) ? (Object) getDouble(parameterIndex)
            : (byte[].class == type) ? getBytes(parameterIndex)
            : (Date.class == type) ? getDate(parameterIndex)
            : (Time.class == type) ? getTime(parameterIndex)
            : (Timestamp.class == type) ? getTimestamp(parameterIndex)
            : (Array.class == type) ? getArray(parameterIndex)
            : getObject(parameterIndex);
        // wasNull refers to the getter just called, so it must come directly after it. A NULL
        // parameter gives null even for a wrapper class such as Integer, instead of 0.
        if (wasNull())
        {
            return null;
        }
        // For example, asking for StringBuilder falls back to getObject(int); a String value is
        // not an instance of it, so PARAM_OBJECT_MISMATCH is raised with the class name.
        if (!type.isInstance(value))
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.PARAM_OBJECT_MISMATCH, m_warningListener, ExceptionType.NON_TRANSIENT, type.getName());
        }
        return type.cast(value);
    }

    @Override
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException
    {
        // The name is resolved to its index, so the same mapping and checks apply.
        return getObject(getParameterIndex(parameterName), type);
    }

    /**
     * Built once and kept until the statement is closed.
     */
    @Override
    public synchronized ParameterMetaData getParameterMetaData() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        if (null == getOpenParamMetaData())
        {
            // Stored through setOpenParamMetaData from getParameterMetadataList, so the next call
            // returns this same object.
            setOpenParamMetaData(new S41ParameterMetaData(getParameterMetadataList(), m_logger, m_warningListener));
        }
        return getOpenParamMetaData();
    }

    @Override
    public synchronized boolean isCloseOnCompletion() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return m_closeOnCompletion;
    }

    @Override
    protected ResultSet createResultSet(IResultSet resultSet, boolean isUpdatable, int fetchSize)
        throws SQLException
    {
        // Only forward-only result sets are made here, with isUpdatable choosing the updatable
        // variant. Both take this statement as their owner.
        ResultSet result = isUpdatable
            ? new S41UpdatableForwardResultSet(this, resultSet, m_logger)
            : new S41ForwardResultSet(this, resultSet, m_logger);
        // The caller's fetch size is applied after construction.
        result.setFetchSize(fetchSize);
        return result;
    }

    @Override
    protected SResultSetMetaData createResultSetMetaData(IResultSet resultSet) throws SQLException
    {
        try
        {
            ArrayList<? extends IColumn> columns = resultSet.getSelectColumns();
            // A null column list yields null metadata rather than an error.
            return (null == columns) ? null : new S41ResultSetMetaData(columns, m_logger, m_warningListener);
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
