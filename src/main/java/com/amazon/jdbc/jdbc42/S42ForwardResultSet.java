/*
 * Forward-only result set at JDBC 4.2. In getObject it maps the java.time classes onto the date,
 * time and timestamp getters, and passes every other class to the JDBC 4.1 result set. It builds
 * S42 metadata on the first request and wraps arrays as S42Array.
 */
package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SArray;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc41.S41ForwardResultSet;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.utilities.JDBCVersion;

import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;

/**
 * S4 forward-only ResultSet with support for JDBC 4.2 interface.
 */
public class S42ForwardResultSet extends S41ForwardResultSet
{
    public S42ForwardResultSet(SStatement statement, IResultSet resultSet, ILogger logger) throws SQLException
    {
        super(statement, resultSet, logger);
        // Marks the result set as JDBC 4.2 once the base constructor has run.
        m_jdbcVersion = JDBCVersion.JDBC42;
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();
            // Built only once: the columns are loaded first because the metadata is made from
            // them, and later calls reuse the stored object.
            if (null == getResultSetMetaData())
            {
                initializeResultSetColumns();
                setResultSetMetadata(new S42ResultSetMetaData(getResultSetColumns(), getLogger(), getWarningListener()));
            }
            return getResultSetMetaData();
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    /**
     * Adds the java.time classes of JDBC 4.2 to those of JDBC 4.1: LocalDate, LocalTime,
     * LocalDateTime and OffsetDateTime (in the default zone).
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
    {
        Object value;
        if (LocalDate.class.equals(type))
        {
            Date date = getDate(columnIndex);
            // A NULL column gives null instead of a conversion.
            value = (null == date) ? null : date.toLocalDate();
        }
        else if (LocalTime.class.equals(type))
        {
            Time time = getTime(columnIndex);
            // Going through Timestamp keeps the milliseconds that Time.toLocalTime would drop, so
            // 10:15:30.250 stays 10:15:30.250.
            value = (null == time) ? null : new Timestamp(time.getTime()).toLocalDateTime().toLocalTime();
        }
        else if (LocalDateTime.class.equals(type) || OffsetDateTime.class.equals(type))
        {
            Timestamp timestamp = getTimestamp(columnIndex);
            // OffsetDateTime takes the JVM default zone's offset at that instant, while
            // LocalDateTime keeps the timestamp's local fields.
            value = (null == timestamp) ? null : LocalDateTime.class.equals(type) ? timestamp.toLocalDateTime()
                : OffsetDateTime.ofInstant(timestamp.toInstant(), ZoneId.systemDefault());
        }
        else
        {
            return super.getObject(columnIndex, type);
        }
        // The value is null or already of the requested class, so this cast does not fail.
        return type.cast(value);
    }

    @Override
    protected SArray createArrayResult(IArray array) throws SQLException
    {
        // Arrays read from this result set carry its parent connection, logger and warning
        // listener.
        return new S42Array(array, getParentConnection(), getLogger(), getWarningListener());
    }
}
