/*
 * Provides a forward-only result set whose current row can be changed through the updateObject
 * overloads that take an SQLType. Each update converts the value in two steps: from its own
 * inferred SQL type to the requested target type, then to the column's declared type. The result
 * goes into m_updateValues at that column's slot, and m_hasUpdateValues is set. Overloads that
 * take a label resolve it with findColumn and reuse the index-based forms. Metadata is built
 * lazily from the column list, which must be initialized first.
 */
package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc41.S41UpdatableForwardResultSet;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.JDBCVersion;
import com.amazon.utilities.conversion.TypeConverter;

import java.math.BigDecimal;
import java.sql.JDBCType;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLType;

/**
 * JDBC 4.2 implementation of SUpdatableForwardResultSet, a forward-only
 * result set that can be updated.
 *
 */
public class S42UpdatableForwardResultSet extends S41UpdatableForwardResultSet
{

    /**
     * Construct a new S42UpdatableForwardResultSet.
     * @param statement statement this resultset comes from
     * @param dsiResultSet IResultSet to be wrapped around
     * @param logger the ILogger associate with connection
     */
    public S42UpdatableForwardResultSet(
        SStatement statement,
        IResultSet dsiResultSet,
        ILogger logger) throws SQLException
    {
        super(statement, dsiResultSet, logger);
        // Marks the object as JDBC 4.2 once the parent constructor has finished wrapping the DSI
        // result.
        m_jdbcVersion = JDBCVersion.JDBC42;
    }
    
    /**
     * @see com.amazon.jdbc.common.SForwardResultSet#getMetaData()
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();

            // Metadata is created on first request. initializeResultSetColumns has to run before
            // getResultSetColumns so the list handed to S42ResultSetMetaData is ready.
            if (null == getResultSetMetaData())
            {
                initializeResultSetColumns();
                setResultSetMetadata(new S42ResultSetMetaData(getResultSetColumns(),
                    getLogger(), getWarningListener()));
            }
            return getResultSetMetaData();
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /* JDBC 4.2 methods implemented here */

    /**
     * @see com.amazon.jdbc.common.SForwardResultSet#updateObject(int, java.lang.Object, java.sql.SQLType)
     */
    @Override
    public void updateObject( int in_columnIndex, Object in_parameterValue, SQLType targetType) throws SQLException 
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, in_columnIndex, in_parameterValue, targetType);
            checkIfOpen();
            // The index is checked before use because it is 1-based and becomes a 0-based list
            // position below by subtracting 1; for example, column 1 maps to element 0.
            checkIfValidColumnNumber(in_columnIndex);
            clearStream(in_columnIndex);

            // Get the TypeMetadata of the column
            TypeMetadata metadata =
                m_resultSet.getSelectColumns().get(in_columnIndex - 1).getTypeMetadata();

            // Get the SQL type of the target object
            int targetSqlType = targetType.getVendorTypeNumber();

            DataWrapper data = new DataWrapper();
            // A null value becomes a typed null of the column's own type and the target type is
            // not used. The target type was still read above, so a null targetType fails even when
            // the value is null.
            if (null == in_parameterValue)
            {
                data.setNull(metadata.getType());
            }
            else
            {
                try
                {
                    // The value is wrapped under the type inferred from its Java class and
                    // converted to the requested target type. It is then converted again to match
                    // the column metadata, so it must be valid for both types.
                    DataWrapper inputData = new DataWrapper();
                    inputData.setData(
                            TypeConverter.getSqlType(in_parameterValue), in_parameterValue);
                    inputData = TypeConverter.toType(
                            inputData, in_parameterValue, targetSqlType, m_warningListener);
                    data = TypeConverter.toType(inputData, metadata, m_warningListener);
                }
                catch (IncorrectTypeException e)
                {
                    // A conversion the converter cannot perform is reported as a parameter/object
                    // mismatch that includes the value's text; other failures reach the outer
                    // catch.
                    throw ExceptionConverter
                            .getInstance().toSQLException(JDBCMessageKey.PARAM_OBJECT_MISMATCH,
                                m_warningListener,
                                ExceptionType.NON_TRANSIENT,
                                String.valueOf(in_parameterValue));
                }
            }

            // The converted value fills this column's slot, and the flag records that the row now
            // holds pending changes.
            m_updateValues.set(in_columnIndex - 1, data);
            m_hasUpdateValues = true;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @see com.amazon.jdbc.common.SForwardResultSet#updateObject(int, java.lang.Object, java.sql.SQLType, int)
     */
    @Override
    public void updateObject(
        int in_columnIndex, Object in_parameterValue, SQLType targetType, int scaleOrLength)
            throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, in_columnIndex, in_parameterValue, targetType, scaleOrLength);
            checkIfOpen();
            checkIfValidColumnNumber(in_columnIndex);
            clearStream(in_columnIndex);

            // Get the TypeMetadata of the column
            TypeMetadata metadata =
                m_resultSet.getSelectColumns().get(in_columnIndex - 1).getTypeMetadata();

            // Get the SQL type of the target object
            int targetSqlType = targetType.getVendorTypeNumber();

            DataWrapper data = new DataWrapper();
            // A null value skips both the conversion and the scale rounding below.
            if (null == in_parameterValue)
            {
                data.setNull(metadata.getType());
            }
            else
            {
                try
                {
                    DataWrapper inputData = new DataWrapper();
                    inputData.setData(
                            TypeConverter.getSqlType(in_parameterValue), in_parameterValue);
                    inputData = TypeConverter.toType(
                            inputData, in_parameterValue, targetSqlType, m_warningListener);
                    data = TypeConverter.toType(inputData, metadata, m_warningListener);
                } catch (IncorrectTypeException e) {
                    throw ExceptionConverter
                            .getInstance().toSQLException(JDBCMessageKey.PARAM_OBJECT_MISMATCH,
                                m_warningListener,
                                ExceptionType.NON_TRANSIENT,
                                String.valueOf(in_parameterValue));
                }

                // Round the value to the given scale
                if (JDBCType.NUMERIC.getVendorTypeNumber().intValue() == data.getType()
                        || JDBCType.DECIMAL.getVendorTypeNumber().intValue() == data.getType())
                {
                    // scaleOrLength matters only when the converted type is NUMERIC or DECIMAL,
                    // where HALF_UP rounding applies; for example, scale 2 turns 1.235 into 1.24
                    // and 1.234 into 1.23. Other types ignore it.
                    BigDecimal decimalValue = (BigDecimal) data.getObject();
                    data.setData( data.getType(), decimalValue.setScale(scaleOrLength, BigDecimal.ROUND_HALF_UP) );
                }
            }

            m_updateValues.set(in_columnIndex - 1, data);
            m_hasUpdateValues = true;
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @see com.amazon.jdbc.common.SForwardResultSet#updateObject(java.lang.String, java.lang.Object, java.sql.SQLType)
     */
    @Override
    public void updateObject( String in_columnLabel, Object in_parameterValue, SQLType targetType) throws SQLException 
    {
        LogUtilities.logFunctionEntrance(m_logger, in_columnLabel, in_parameterValue, targetType);
        // findColumn turns the label into a 1-based index, and the index overload then does every
        // check and conversion, so entry is logged twice.
        updateObject(findColumn(in_columnLabel), in_parameterValue, targetType);
    }

    /**
     * @see com.amazon.jdbc.common.SForwardResultSet#updateObject(java.lang.String, java.lang.Object, java.sql.SQLType, int)
     */
        @Override
    public void updateObject(
        String in_columnLabel, Object in_parameterValue, SQLType targetType, int scaleOrLength)
            throws SQLException 
    {
        LogUtilities.logFunctionEntrance(m_logger, in_columnLabel, in_parameterValue, targetType, scaleOrLength);
        // Resolves the label the same way as the three-argument form and passes scaleOrLength
        // through unchanged.
        updateObject(findColumn(in_columnLabel), in_parameterValue, targetType, scaleOrLength);
    }
}
