/*
 * Answers JDBC parameter-metadata queries from a list of DSI parameter descriptions, numbered from
 * 1. Each per-parameter method goes through getParameter, which logs, checks the index against the
 * list size and throws an invalid-index SQLException when it is out of range. It then reads either
 * the parameter's own fields or its type metadata. getJavaClassName maps SQL type codes to Java
 * class names.
 */
package com.amazon.jdbc.common;

import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.utilities.WrapperUtilities;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;

import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * java.sql.ParameterMetaData over the parameter descriptions of a prepared query.
 */
public abstract class SParameterMetaData implements ParameterMetaData
{
    /**
     * Never null, so the count and the index checks always have a list to consult.
     */
    private final ArrayList<ParameterMetadata> m_parameters;

    private final ILogger m_logger;

    private final IWarningListener m_warningListener;

    protected SParameterMetaData(
        ArrayList<ParameterMetadata> parameters, ILogger logger, IWarningListener warningListener)
    {
        // A null list becomes an empty one, so the count is 0 and every index is rejected.
        m_parameters = (null == parameters) ? new ArrayList<>() : parameters;
        m_logger = logger;
        m_warningListener = warningListener;
    }

    @Override
    public String getParameterClassName(int param) throws SQLException
    {
        // For example, a DECIMAL parameter yields "java.math.BigDecimal".
        return getJavaClassName(getTypeMetadata(param).getType());
    }

    @Override
    public int getParameterCount() throws SQLException
    {
        // The count is logged without a parameter index and has no range check.
        LogUtilities.logFunctionEntrance(m_logger);
        return m_parameters.size();
    }

    @Override
    public int getParameterMode(int param) throws SQLException
    {
        ParameterType type = getParameter(param).getParameterType();
        // A return value is reported as an OUT parameter; every other mode passes its own integer
        // code through.
        return (ParameterType.RETURN_VALUE == type) ? parameterModeOut : type.getIntValue();
    }

    @Override
    public int getParameterType(int param) throws SQLException
    {
        return getTypeMetadata(param).getType();
    }

    @Override
    public String getParameterTypeName(int param) throws SQLException
    {
        return getTypeMetadata(param).getTypeName();
    }

    /**
     * The digits of a number, else the length in characters or bytes.
     */
    @Override
    public int getPrecision(int param) throws SQLException
    {
        ParameterMetadata parameter = getParameter(param);
        TypeMetadata type = parameter.getTypeMetadata();
        // Numeric types report their digit precision. Others report their column length, capped to
        // fit an int, so a length of 3000000000 returns 2147483647.
        return TypeUtilities.isNumberType(type.getType())
            ? type.getPrecision() : (int) Math.min(Integer.MAX_VALUE, parameter.getColumnLength());
    }

    @Override
    public int getScale(int param) throws SQLException
    {
        return getTypeMetadata(param).getScale();
    }

    @Override
    public int isNullable(int param) throws SQLException
    {
        // The Nullable constants are in the order of the JDBC codes.
        return getParameter(param).getNullable().ordinal();
    }

    @Override
    public boolean isSigned(int param) throws SQLException
    {
        return getTypeMetadata(param).isSigned();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Both wrapper methods delegate to WrapperUtilities with this object as the wrapped
        // instance.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    /**
     * @return The name of the class getObject returns for the SQL type.
     */
    static String getJavaClassName(int sqlType)
    {
        switch (sqlType)
        {
            case Types.BIT:
            case Types.BOOLEAN:
                return Boolean.class.getName();
            case Types.TINYINT:
            // TINYINT and SMALLINT are widened to Integer, like INTEGER.
            case Types.SMALLINT:
            case Types.INTEGER:
                return Integer.class.getName();
            case Types.BIGINT:
                return Long.class.getName();
            case Types.REAL:
                return Float.class.getName();
            case Types.FLOAT:
            case Types.DOUBLE:
                return Double.class.getName();
            case Types.NUMERIC:
            case Types.DECIMAL:
                return BigDecimal.class.getName();
            case Types.DATE:
                return Date.class.getName();
            case Types.TIME:
                return Time.class.getName();
            case Types.TIMESTAMP:
                return Timestamp.class.getName();
            case Types.ARRAY:
                return Array.class.getName();
            default:
                // Any code not listed above becomes String if it is a character type, byte[] if it
                // is binary, and Object otherwise.
                if (TypeUtilities.isCharacterType(sqlType))
                {
                    return String.class.getName();
                }
                return TypeUtilities.isBinaryType(sqlType) ? byte[].class.getName() : Object.class.getName();
        }
    }

    private ParameterMetadata getParameter(int param) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, param);
        // Valid indexes run from 1 to the list size. With two parameters, both 0 and 3 throw.
        if (1 > param || m_parameters.size() < param)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_PARAM_INDEX, m_warningListener, ExceptionType.DEFAULT, param);
        }
        // Converts the 1-based JDBC index to the list's 0-based position.
        return m_parameters.get(param - 1);
    }

    private TypeMetadata getTypeMetadata(int param) throws SQLException
    {
        return getParameter(param).getTypeMetadata();
    }
}
