/*
 * Maps a requested Java class to one typed getter of a forward-only result set, for the JDBC 4.1
 * getObject(column, Class) calls. The class is compared for exact equality in a fixed chain, so a
 * subclass or an unlisted class does not match. Only the array branch also accepts subclasses, of
 * SArray. Primitive and boxed classes share a branch. The listed large-object and other JDBC types
 * are refused as not implemented, and any other class is reported as an invalid parameter type.
 */
package com.amazon.jdbc.jdbc41.utilities;

import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.SArray;
import com.amazon.jdbc.common.SForwardResultSet;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;

public class ResultSetUtilities
{
    /**
     * Common implementation of getObject(int, Class<T>).
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObjectByType(SForwardResultSet resultSet, int columnIndex, Class<T> type)
        throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(resultSet.getLogger(), columnIndex, type);
            // The tests use equals, not isAssignableFrom: asking for java.util.Date.class matches
            // neither java.sql.Date nor Timestamp, so it ends in the invalid-type branch. A null
            // type throws NullPointerException here, which the outer catch converts.
            if (type.equals(BigDecimal.class))
            {
                return (T) resultSet.getBigDecimal(columnIndex);
            }

            else if (type.equals(Boolean.class) || type.equals(boolean.class))
            {
                // valueOf on a primitive never yields null, so boolean and numeric requests always
                // get an object, whatever the getter returns for SQL NULL.
                return (T) Boolean.valueOf(resultSet.getBoolean(columnIndex));
            }

            else if (type.equals(Byte.class) || type.equals(byte.class))
            {
                return (T) Byte.valueOf(resultSet.getByte(columnIndex));
            }

            else if (type.equals(byte[].class))
            {
                return (T) resultSet.getBytes(columnIndex);
            }

            else if (type.equals(Date.class))
            {
                return (T) resultSet.getDate(columnIndex);
            }

            else if (type.equals(Double.class) || type.equals(double.class))
            {
                return (T) Double.valueOf(resultSet.getDouble(columnIndex));
            }

            else if (type.equals(Float.class) || type.equals(float.class))
            {
                return (T) Float.valueOf(resultSet.getFloat(columnIndex));
            }

            else if (type.equals(Integer.class) || type.equals(int.class))
            {
                return (T) Integer.valueOf(resultSet.getInt(columnIndex));
            }

            else if (type.equals(Long.class) || type.equals(long.class))
            {
                return (T) Long.valueOf(resultSet.getLong(columnIndex));
            }

            else if (type.equals(Object.class))
            {
                // Object.class returns whatever getObject(int) chooses for the column.
                return (T) resultSet.getObject(columnIndex);
            }

            else if (type.equals(Short.class) || type.equals(short.class))
            {
                return (T) Short.valueOf(resultSet.getShort(columnIndex));
            }

            else if (type.equals(String.class))
            {
                return (T) resultSet.getString(columnIndex);
            }

            else if (type.equals(Time.class))
            {
                return (T) resultSet.getTime(columnIndex);
            }

            else if (type.equals(Timestamp.class))
            {
                return (T) resultSet.getTimestamp(columnIndex);
            }
            else if (Array.class.equals(type) || SArray.class.isAssignableFrom(type))
            {
                // This branch accepts Array itself or any SArray subclass, such as S42Array. The
                // cast is unchecked, so if getArray returns a different SArray type than the one
                // asked for, the mismatch surfaces as a ClassCastException in the caller, not
                // here.
                return (T) resultSet.getArray(columnIndex);
            }
            else if
            (
                type.equals(Blob.class)
                || type.equals(Clob.class)
                || type.equals(Ref.class)
                || type.equals(URL.class)
                || type.equals(NClob.class)
                || type.equals(RowId.class)
                || type.equals(SQLXML.class)
            )
            {
                // These types are recognised but refused with a not-implemented error.
                throw ExceptionConverter
                    .getInstance()
                    .toSQLException(
                        JDBCMessageKey.DRIVER_NOT_CAPABLE,
                        resultSet.getWarningListener(),
                        ExceptionType.FEATURE_NOT_IMPLEMENTED);
            }
            else
            {
                // The error carries the column index and the requested class name, for example 3
                // and java.util.Date.
                throw ExceptionConverter
                    .getInstance()
                    .toSQLException(
                        JDBCMessageKey.INVALID_PARAM_TYPE,
                        resultSet.getWarningListener(),
                        ExceptionType.NON_TRANSIENT,
                        String.valueOf(columnIndex),
                        type.getName());
            }
        }
        catch (Exception exception)
        {
            // Every failure passes through the converter with the result set's warning listener
            // and logger, including both errors thrown above and any failure inside a getter.
            throw ExceptionConverter.getInstance().toSQLException(exception, resultSet.getWarningListener(), resultSet.getLogger());
        }
    }
}
