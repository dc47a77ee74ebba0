/*
 * Adapts one DSI result to JDBC by moving a cursor forward and reading the columns of its current
 * row. The constructor takes the row limit and warning context from the parent statement, when
 * there is one, and loads the column list once. next, getRow and the isXxx methods share the row
 * counter and the after-last flag. Every typed getter goes through getValue, then getData (open,
 * column and cursor checks, field-size limit), then convert, and getData also records the null
 * flag that wasNull reports. Label overloads resolve through findColumn's lazily built map, and
 * every update path ends in updateValue or a refusal.
 */
package com.amazon.jdbc.common;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.TimeTz;
import com.amazon.dsi.dataengine.utilities.TimestampTz;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.utilities.WrapperUtilities;
import com.amazon.jdbc.jdbc41.S41Array;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.JDBCVersion;
import com.amazon.utilities.TypeNames;
import com.amazon.utilities.conversion.TypeConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A forward-only, read-only java.sql.ResultSet over a DSI result set. Values are read with
 * IResultSet.getData and converted with TypeConverter; the update methods hand their values to
 * updateValue, which an updatable subclass implements.
 */
public abstract class SForwardResultSet implements ResultSet
{
    /** The JDBC version the result set implements, set by the version's subclass. */
    protected JDBCVersion m_jdbcVersion;

    /**
     * Passed to LogUtilities on entry to the traced methods and to the exception converter when a
     * DSI error is turned into a SQLException.
     */
    protected final ILogger m_logger;

    /**
     * A listener of this result's own, so getWarnings and clearWarnings here act on this result's
     * warnings and not on the statement's list.
     */
    protected final SWarningListener m_warningListener;

    /**
     * The DSI result that cursor moves and data reads are delegated to; it numbers columns from 0,
     * while JDBC numbers them from 1.
     */
    protected final IResultSet m_resultSet;

    /**
     * Set once by initializeResultSetColumns in the constructor and never left null by it; its
     * size is the upper bound checkIfValidColumnNumber applies to column numbers.
     */
    protected List<? extends IColumn> m_resultSetColumns;

    /**
     * Only stored and handed back through setResultSetMetadata and getResultSetMetaData; nothing
     * here builds it.
     */
    protected ResultSetMetaData m_resultMetaData;

    /**
     * Cleared once by close under the lock on this result; every guarded method reads it through
     * checkIfOpen.
     */
    protected boolean m_isOpen = true;

    /**
     * Overwritten by each column read in getData, so wasNull reports on the column read last; it
     * is false before any read.
     */
    protected boolean m_wasNull;

    /** The statement that made the result; null for the results of metadata and arrays. */
    private final SStatement m_parentStatement;

    /**
     * The statement's row limit, with 0 meaning no limit; next stops returning rows once this many
     * have been read.
     */
    private final long m_maxRows;

    /** The 1-based number of the current row; 0 before the first row. */
    private long m_currentRow;

    /**
     * Set once next has found no further row; from then on getRow gives 0 and getData refuses to
     * read.
     */
    private boolean m_isAfterLast;

    /** Column labels, case-insensitive, to 1-based column numbers. */
    private Map<String, Integer> m_columnNameMap;

    /**
     * The parent statement may be null, for example for results built over metadata or array
     * elements.
     */
    public SForwardResultSet(SStatement statement, IResultSet resultSet, ILogger logger) throws SQLException
    {
        m_parentStatement = statement;
        m_resultSet = resultSet;
        m_logger = logger;
        // Without a statement the listener has neither a message source nor a locale; with one it
        // borrows both, so its messages are localised like the statement's.
        SWarningListener parent = (null == statement) ? null : statement.getWarningListener();
        m_warningListener = (null == parent)
            ? new SWarningListener(null, null) : new SWarningListener(parent.getMessageSource(), parent.getLocale());
        // A result without a statement has no row limit.
        m_maxRows = (null == statement) ? 0 : statement.getMaxRows();
        // The column list is needed before any read or lookup, so it is loaded here. Because this
        // runs inside the constructor, a subclass override of initializeResultSetColumns runs
        // before that subclass's own fields are set.
        initializeResultSetColumns();
    }

    @Override
    public boolean next() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        try
        {
            // Once the row limit is reached the DSI cursor is closed and no further row is asked
            // for. With a limit of 2, the first two calls return true and leave the counter at 2,
            // and the third call closes the cursor and returns false.
            if (!m_isAfterLast && 0 < m_maxRows && m_maxRows <= m_currentRow)
            {
                m_resultSet.closeCursor();
                m_isAfterLast = true;
            }
            // After the end has been reached the DSI result is not asked again, so repeated calls
            // keep returning false without touching a closed cursor.
            if (m_isAfterLast || !m_resultSet.moveToNextRow())
            {
                m_isAfterLast = true;
                return false;
            }
            // Counts only the rows actually moved to, which is what getRow, isFirst and isLast
            // read.
            m_currentRow++;
            return true;
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Closes the result, and its statement when the statement is to close on completion and this
     * was the last of its result sets open. The statement closes its own result sets while it
     * holds its lock: such a close does not complete it.
     */
    @Override
    public void close() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Only the first caller gets past the flag, so the DSI result is closed once even when
        // threads race. The DSI close itself runs outside the lock.
        synchronized (this)
        {
            if (!m_isOpen)
            {
                return;
            }
            m_isOpen = false;
        }
        m_resultSet.close();
        SStatement statement = m_parentStatement;
        // Returns without touching the statement when there is none, when the statement is closing
        // its own results, when it is already closed, or when it is not set to close on
        // completion.
        if (null == statement || Thread.holdsLock(statement) || statement.isClosed() || !statement.m_closeOnCompletion)
        {
            return;
        }
        // The flag was cleared above, so this result counts as closed in the loop. Any sibling
        // result still open keeps the statement open.
        for (ResultSet resultSet : statement.m_resultSets)
        {
            if (!resultSet.isClosed())
            {
                return;
            }
        }
        statement.close();
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return !m_isOpen;
    }

    @Override
    public boolean wasNull() throws SQLException
    {
        // A closed result raises an error instead of reporting a stale flag.
        checkIfOpen();
        return m_wasNull;
    }

    @Override
    public String getString(int columnIndex) throws SQLException
    {
        // The value is converted to VARCHAR by convert. A NULL column gives null, which the cast
        // lets through.
        return (String) getValue(columnIndex, Types.VARCHAR);
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException
    {
        // A NULL, which converts to null, gives false because Boolean.TRUE.equals(null) is false.
        return Boolean.TRUE.equals(getValue(columnIndex, Types.BOOLEAN));
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException
    {
        // Any range check belongs to the TINYINT conversion in convert. byteValue only unboxes the
        // Number it returns, and NULL reads as 0 through getNumber.
        return getNumber(columnIndex, Types.TINYINT).byteValue();
    }

    @Override
    public short getShort(int columnIndex) throws SQLException
    {
        return getNumber(columnIndex, Types.SMALLINT).shortValue();
    }

    @Override
    public int getInt(int columnIndex) throws SQLException
    {
        return getNumber(columnIndex, Types.INTEGER).intValue();
    }

    @Override
    public long getLong(int columnIndex) throws SQLException
    {
        return getNumber(columnIndex, Types.BIGINT).longValue();
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException
    {
        return getNumber(columnIndex, Types.REAL).floatValue();
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException
    {
        return getNumber(columnIndex, Types.DOUBLE).doubleValue();
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException
    {
        return (BigDecimal) getValue(columnIndex, Types.NUMERIC);
    }

    /**
     * @deprecated Use getBigDecimal(int); the value is rounded half up to the scale.
     */
    @Deprecated
    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
    {
        BigDecimal value = getBigDecimal(columnIndex);
        // The value is rounded half up to the requested scale: at scale 2, 2.345 becomes 2.35 and
        // 2.344 becomes 2.34. A NULL stays null, and no rounding is attempted on it.
        return (null == value) ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException
    {
        return (byte[]) getValue(columnIndex, Types.VARBINARY);
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException
    {
        return (Date) getValue(columnIndex, Types.DATE);
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException
    {
        return (Time) getValue(columnIndex, Types.TIME);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException
    {
        return (Timestamp) getValue(columnIndex, Types.TIMESTAMP);
    }

    /**
     * A value without a zone is taken to be a wall-clock time in the calendar's zone.
     */
    @Override
    public Date getDate(int columnIndex, Calendar calendar) throws SQLException
    {
        Date value = getDate(columnIndex);
        // A date has no zoned variant to skip, so any non-null date with a calendar is moved
        // through inCalendar.
        return (null == value || null == calendar) ? value : new Date(inCalendar(value, calendar));
    }

    /**
     * A value without a zone is taken to be a wall-clock time in the calendar's zone.
     */
    @Override
    public Time getTime(int columnIndex, Calendar calendar) throws SQLException
    {
        Time value = getTime(columnIndex);
        // A TimeTz already names its zone and is returned unchanged. Only a zoneless time is taken
        // as a wall-clock time in the calendar's zone.
        return (null == value || null == calendar || value instanceof TimeTz)
            ? value : new Time(inCalendar(value, calendar));
    }

    /**
     * A value without a zone is taken to be a wall-clock time in the calendar's zone.
     */
    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar calendar) throws SQLException
    {
        Timestamp value = getTimestamp(columnIndex);
        if (null == value || null == calendar || value instanceof TimestampTz)
        {
            return value;
        }
        // inCalendar works in whole milliseconds, so the fractional second is copied back
        // afterwards.
        Timestamp result = new Timestamp(inCalendar(value, calendar));
        // For example, nanos 123456789 come out of inCalendar as 123 ms and are restored here to
        // the full 123456789.
        result.setNanos(value.getNanos());
        return result;
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException
    {
        // String.getBytes with US-ASCII replaces any character outside ASCII with the charset's
        // replacement byte, so non-ASCII text is not preserved in the stream.
        return toStream(getString(columnIndex), StandardCharsets.US_ASCII);
    }

    /**
     * @deprecated Use getCharacterStream; the characters are given as UTF-16BE.
     */
    @Deprecated
    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException
    {
        // UTF-16BE writes two bytes per BMP character and no byte-order mark.
        return toStream(getString(columnIndex), StandardCharsets.UTF_16BE);
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException
    {
        // The whole value, limited to the statement's maximum field size, is read into memory
        // before the stream is made.
        byte[] value = getBytes(columnIndex);
        return (null == value) ? null : new ByteArrayInputStream(value);
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException
    {
        // The reader is backed by a string fully read beforehand, with the same field-size limit
        // as getString.
        String value = getString(columnIndex);
        return (null == value) ? null : new StringReader(value);
    }

    @Override
    public String getNString(int columnIndex) throws SQLException
    {
        // National character values are read exactly as ordinary strings; no separate conversion
        // is applied.
        return getString(columnIndex);
    }

    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException
    {
        return getCharacterStream(columnIndex);
    }

    /**
     * Returns the value as the Java class JDBC maps the column's SQL type to.
     */
    @Override
    public Object getObject(int columnIndex) throws SQLException
    {
        // No target type is requested: toObject picks the Java class from the value's own DSI
        // type.
        return toObject(getData(columnIndex));
    }

    /**
     * The map is for user-defined types, which the DSI layer has none of.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
    {
        // The map is ignored, so the result is that of getObject(int).
        return getObject(columnIndex);
    }

    @Override
    public Array getArray(int columnIndex) throws SQLException
    {
        // The value is converted to ARRAY, then wrapped in a JDBC Array by createArrayResult. A
        // NULL gives null and no wrapper is built.
        IArray value = (IArray) getValue(columnIndex, Types.ARRAY);
        return (null == value) ? null : createArrayResult(value);
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException
    {
        // This method and the other unsupported getters refuse every call, even on a closed
        // result, because notCapable does not check the open state.
        throw notCapable();
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public RowId getRowId(int columnIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public String getString(String columnLabel) throws SQLException
    {
        // Each label overload resolves the label through findColumn first, so an unknown label
        // fails before any data is read.
        return getString(findColumn(columnLabel));
    }

    @Override
    public boolean getBoolean(String columnLabel) throws SQLException
    {
        return getBoolean(findColumn(columnLabel));
    }

    @Override
    public byte getByte(String columnLabel) throws SQLException
    {
        return getByte(findColumn(columnLabel));
    }

    @Override
    public short getShort(String columnLabel) throws SQLException
    {
        return getShort(findColumn(columnLabel));
    }

    @Override
    public int getInt(String columnLabel) throws SQLException
    {
        return getInt(findColumn(columnLabel));
    }

    @Override
    public long getLong(String columnLabel) throws SQLException
    {
        return getLong(findColumn(columnLabel));
    }

    @Override
    public float getFloat(String columnLabel) throws SQLException
    {
        return getFloat(findColumn(columnLabel));
    }

    @Override
    public double getDouble(String columnLabel) throws SQLException
    {
        return getDouble(findColumn(columnLabel));
    }

    @Override
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException
    {
        return getBigDecimal(findColumn(columnLabel));
    }

    /**
     * @deprecated Use getBigDecimal(String).
     */
    @Deprecated
    @Override
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
    {
        // Rounds half up to the scale, as the int-indexed overload does.
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    @Override
    public byte[] getBytes(String columnLabel) throws SQLException
    {
        return getBytes(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel) throws SQLException
    {
        return getDate(findColumn(columnLabel));
    }

    @Override
    public Time getTime(String columnLabel) throws SQLException
    {
        return getTime(findColumn(columnLabel));
    }

    @Override
    public Timestamp getTimestamp(String columnLabel) throws SQLException
    {
        return getTimestamp(findColumn(columnLabel));
    }

    @Override
    public Date getDate(String columnLabel, Calendar calendar) throws SQLException
    {
        return getDate(findColumn(columnLabel), calendar);
    }

    @Override
    public Time getTime(String columnLabel, Calendar calendar) throws SQLException
    {
        return getTime(findColumn(columnLabel), calendar);
    }

    @Override
    public Timestamp getTimestamp(String columnLabel, Calendar calendar) throws SQLException
    {
        return getTimestamp(findColumn(columnLabel), calendar);
    }

    @Override
    public InputStream getAsciiStream(String columnLabel) throws SQLException
    {
        return getAsciiStream(findColumn(columnLabel));
    }

    /**
     * @deprecated Use getCharacterStream(String).
     */
    @Deprecated
    @Override
    public InputStream getUnicodeStream(String columnLabel) throws SQLException
    {
        return getUnicodeStream(findColumn(columnLabel));
    }

    @Override
    public InputStream getBinaryStream(String columnLabel) throws SQLException
    {
        return getBinaryStream(findColumn(columnLabel));
    }

    @Override
    public Reader getCharacterStream(String columnLabel) throws SQLException
    {
        return getCharacterStream(findColumn(columnLabel));
    }

    @Override
    public String getNString(String columnLabel) throws SQLException
    {
        return getNString(findColumn(columnLabel));
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException
    {
        return getNCharacterStream(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException
    {
        return getObject(findColumn(columnLabel));
    }

    @Override
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
    {
        return getObject(findColumn(columnLabel), map);
    }

    @Override
    public Array getArray(String columnLabel) throws SQLException
    {
        return getArray(findColumn(columnLabel));
    }

    @Override
    public Ref getRef(String columnLabel) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public Blob getBlob(String columnLabel) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public Clob getClob(String columnLabel) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public URL getURL(String columnLabel) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException
    {
        throw notCapable();
    }

    /**
     * @return The 1-based number of the first column whose label (or name, when it has no label)
     *         is columnLabel, ignoring case.
     */
    @Override
    public int findColumn(String columnLabel) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel);
        checkIfOpen();
        // The map is built on the first lookup by label only, so results read by column number
        // never pay for it.
        if (null == m_columnNameMap)
        {
            initializeColumnNameMap();
        }
        // A TreeMap with a case-insensitive comparator would throw on a null key, so a null label
        // is treated as not found and reported as an invalid column name.
        Integer index = (null == columnLabel) ? null : m_columnNameMap.get(columnLabel);
        if (null == index)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_COLUMN_NAME, m_warningListener, ExceptionType.NON_TRANSIENT, columnLabel);
        }
        return index;
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        checkIfOpen();
        // The warnings come from this result's own listener, which the statement's warnings do not
        // share.
        return m_warningListener.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        checkIfOpen();
        m_warningListener.clearWarnings();
    }

    @Override
    public String getCursorName() throws SQLException
    {
        throw notCapable();
    }

    @Override
    public Statement getStatement() throws SQLException
    {
        checkIfOpen();
        // Null for a result that was made without a statement.
        return m_parentStatement;
    }

    /**
     * @return True when the cursor is before a first row; false when there are no rows.
     */
    @Override
    public boolean isBeforeFirst() throws SQLException
    {
        checkIfOpen();
        try
        {
            // True only before any row has been read and when rows exist. Whether rows exist comes
            // from hasMoreRows when the DSI result supports it, otherwise from the row count. A
            // negative count, which isLast treats as unknown, counts here as rows present.
            return 0 == m_currentRow && !m_isAfterLast
                && (m_resultSet.supportsHasMoreRows() ? m_resultSet.hasMoreRows() : 0 != m_resultSet.getRowCount());
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public boolean isAfterLast() throws SQLException
    {
        checkIfOpen();
        // Needs at least one row read: an empty result sets the after-last flag with the counter
        // still 0 and so never reports after last.
        return m_isAfterLast && 0 < m_currentRow;
    }

    @Override
    public boolean isFirst() throws SQLException
    {
        // getRow gives 0 both before the first row and after the last, so neither position counts
        // as first.
        return 1 == getRow();
    }

    /**
     * @throws SQLFeatureNotSupportedException When the DSI result can tell neither whether more
     *         rows follow nor how many rows it has.
     */
    @Override
    public boolean isLast() throws SQLException
    {
        // With no current row there is nothing to be last, and getRow has already checked that the
        // result is open.
        if (0 == getRow())
        {
            return false;
        }
        try
        {
            // When the current row equals the row limit, next will stop there whatever the DSI
            // result holds, so it is the last row. With a limit of 3, row 3 gives true without
            // asking the DSI result.
            if (m_currentRow == m_maxRows || m_resultSet.supportsHasMoreRows())
            {
                // Otherwise the row is last when the DSI result reports no more rows.
                return m_currentRow == m_maxRows || !m_resultSet.hasMoreRows();
            }
            // Without hasMoreRows, the total row count decides; a negative count means it is
            // unknown and falls through to the error.
            long rowCount = m_resultSet.getRowCount();
            if (0 <= rowCount)
            {
                return m_currentRow == rowCount;
            }
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
        throw notCapable();
    }

    /**
     * @return The 1-based number of the current row, or 0 when there is none.
     */
    @Override
    public int getRow() throws SQLException
    {
        checkIfOpen();
        // After the end the position reads as 0, not as the number of the last row read.
        return m_isAfterLast ? 0 : (int) m_currentRow;
    }

    @Override
    public void beforeFirst() throws SQLException
    {
        // forwardOnly checks the open state first, so on a closed result this reports closed
        // instead of forward-only.
        throw forwardOnly();
    }

    @Override
    public void afterLast() throws SQLException
    {
        throw forwardOnly();
    }

    @Override
    public boolean first() throws SQLException
    {
        throw forwardOnly();
    }

    @Override
    public boolean last() throws SQLException
    {
        throw forwardOnly();
    }

    @Override
    public boolean absolute(int row) throws SQLException
    {
        throw forwardOnly();
    }

    @Override
    public boolean relative(int rows) throws SQLException
    {
        throw forwardOnly();
    }

    @Override
    public boolean previous() throws SQLException
    {
        throw forwardOnly();
    }

    @Override
    public void refreshRow() throws SQLException
    {
        throw forwardOnly();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException
    {
        checkIfOpen();
        // FETCH_FORWARD is accepted and changes nothing; any other direction raises the
        // forward-only error.
        if (FETCH_FORWARD != direction)
        {
            throw forwardOnly();
        }
    }

    @Override
    public int getFetchDirection() throws SQLException
    {
        checkIfOpen();
        return FETCH_FORWARD;
    }

    /**
     * @param rows The number of rows to fetch at a time; 0 leaves it to the DSI result.
     */
    @Override
    public void setFetchSize(int rows) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, rows);
        checkIfOpen();
        try
        {
            // A negative size is rejected. 0 is passed through, leaving the choice to the DSI
            // result.
            if (0 > rows)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.INVALID_VALUE, m_warningListener, ExceptionType.NON_TRANSIENT, "fetch size", rows);
            }
            m_resultSet.setFetchSize(rows);
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        checkIfOpen();
        try
        {
            // The size is read back from the DSI result, not from a copy kept here.
            return m_resultSet.getFetchSize();
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public int getType() throws SQLException
    {
        checkIfOpen();
        return TYPE_FORWARD_ONLY;
    }

    @Override
    public int getConcurrency() throws SQLException
    {
        checkIfOpen();
        return CONCUR_READ_ONLY;
    }

    @Override
    public int getHoldability() throws SQLException
    {
        checkIfOpen();
        // Without a statement, CLOSE_CURSORS_AT_COMMIT is reported; otherwise the statement's
        // holdability is returned.
        return (null == m_parentStatement) ? CLOSE_CURSORS_AT_COMMIT : m_parentStatement.getResultSetHoldability();
    }

    @Override
    public boolean rowUpdated() throws SQLException
    {
        checkIfOpen();
        // This and the next two row-state queries are answered by the DSI result alone.
        return m_resultSet.rowUpdated();
    }

    @Override
    public boolean rowInserted() throws SQLException
    {
        checkIfOpen();
        return m_resultSet.rowInserted();
    }

    @Override
    public boolean rowDeleted() throws SQLException
    {
        checkIfOpen();
        return m_resultSet.rowDeleted();
    }

    @Override
    public void insertRow() throws SQLException
    {
        // The row-changing operations refuse even on a closed result, since readOnly does not
        // check the open state.
        throw readOnly();
    }

    @Override
    public void updateRow() throws SQLException
    {
        throw readOnly();
    }

    @Override
    public void deleteRow() throws SQLException
    {
        throw readOnly();
    }

    @Override
    public void cancelRowUpdates() throws SQLException
    {
        throw readOnly();
    }

    @Override
    public void moveToInsertRow() throws SQLException
    {
        throw readOnly();
    }

    @Override
    public void moveToCurrentRow() throws SQLException
    {
        throw readOnly();
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException
    {
        // Types.NULL marks the value as SQL NULL, and -1 means no scale or length was given, as in
        // every update call without one.
        updateValue(columnIndex, Types.NULL, null, -1);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException
    {
        updateValue(columnIndex, Types.BOOLEAN, x, -1);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException
    {
        updateValue(columnIndex, Types.TINYINT, x, -1);
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException
    {
        updateValue(columnIndex, Types.SMALLINT, x, -1);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException
    {
        updateValue(columnIndex, Types.INTEGER, x, -1);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException
    {
        updateValue(columnIndex, Types.BIGINT, x, -1);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException
    {
        updateValue(columnIndex, Types.REAL, x, -1);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException
    {
        updateValue(columnIndex, Types.DOUBLE, x, -1);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException
    {
        updateValue(columnIndex, Types.NUMERIC, x, -1);
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException
    {
        updateValue(columnIndex, Types.VARCHAR, x, -1);
    }

    @Override
    public void updateNString(int columnIndex, String x) throws SQLException
    {
        // Takes the same path and VARCHAR code as updateString; national strings are not told
        // apart.
        updateValue(columnIndex, Types.VARCHAR, x, -1);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException
    {
        updateValue(columnIndex, Types.VARBINARY, x, -1);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException
    {
        updateValue(columnIndex, Types.DATE, x, -1);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException
    {
        updateValue(columnIndex, Types.TIME, x, -1);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException
    {
        updateValue(columnIndex, Types.TIMESTAMP, x, -1);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        // The int length widens to long, so the int and long overloads reach updateValue
        // identically.
        updateValue(columnIndex, Types.LONGVARCHAR, x, length);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        updateValue(columnIndex, Types.LONGVARCHAR, x, length);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException
    {
        updateValue(columnIndex, Types.LONGVARCHAR, x, -1);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException
    {
        // Binary streams go as LONGVARBINARY, with the same length handling as the ASCII stream
        // updates.
        updateValue(columnIndex, Types.LONGVARBINARY, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException
    {
        updateValue(columnIndex, Types.LONGVARBINARY, x, length);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException
    {
        updateValue(columnIndex, Types.LONGVARBINARY, x, -1);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException
    {
        // Readers go as LONGVARCHAR, the same code the ASCII stream updates use.
        updateValue(columnIndex, Types.LONGVARCHAR, x, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        updateValue(columnIndex, Types.LONGVARCHAR, x, length);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        updateValue(columnIndex, Types.LONGVARCHAR, x, -1);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException
    {
        updateValue(columnIndex, Types.LONGVARCHAR, x, length);
    }

    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException
    {
        updateValue(columnIndex, Types.LONGVARCHAR, x, -1);
    }

    /**
     * @param scaleOrLength The scale of a BigDecimal, the length of a stream or reader.
     */
    @Override
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException
    {
        // The SQL type is chosen by TypeConverter from the value's class, and scaleOrLength is
        // passed on unchanged for updateValue to apply.
        updateValue(columnIndex, TypeConverter.getSqlType(x), x, scaleOrLength);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException
    {
        updateValue(columnIndex, TypeConverter.getSqlType(x), x, -1);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException
    {
        // This and the other unsupported updates refuse without checking the open state.
        throw notCapable();
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateNull(String columnLabel) throws SQLException
    {
        // The label is resolved first, so an unknown label fails before updateValue is reached.
        updateNull(findColumn(columnLabel));
    }

    @Override
    public void updateBoolean(String columnLabel, boolean x) throws SQLException
    {
        updateBoolean(findColumn(columnLabel), x);
    }

    @Override
    public void updateByte(String columnLabel, byte x) throws SQLException
    {
        updateByte(findColumn(columnLabel), x);
    }

    @Override
    public void updateShort(String columnLabel, short x) throws SQLException
    {
        updateShort(findColumn(columnLabel), x);
    }

    @Override
    public void updateInt(String columnLabel, int x) throws SQLException
    {
        updateInt(findColumn(columnLabel), x);
    }

    @Override
    public void updateLong(String columnLabel, long x) throws SQLException
    {
        updateLong(findColumn(columnLabel), x);
    }

    @Override
    public void updateFloat(String columnLabel, float x) throws SQLException
    {
        updateFloat(findColumn(columnLabel), x);
    }

    @Override
    public void updateDouble(String columnLabel, double x) throws SQLException
    {
        updateDouble(findColumn(columnLabel), x);
    }

    @Override
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException
    {
        updateBigDecimal(findColumn(columnLabel), x);
    }

    @Override
    public void updateString(String columnLabel, String x) throws SQLException
    {
        updateString(findColumn(columnLabel), x);
    }

    @Override
    public void updateNString(String columnLabel, String x) throws SQLException
    {
        updateNString(findColumn(columnLabel), x);
    }

    @Override
    public void updateBytes(String columnLabel, byte[] x) throws SQLException
    {
        updateBytes(findColumn(columnLabel), x);
    }

    @Override
    public void updateDate(String columnLabel, Date x) throws SQLException
    {
        updateDate(findColumn(columnLabel), x);
    }

    @Override
    public void updateTime(String columnLabel, Time x) throws SQLException
    {
        updateTime(findColumn(columnLabel), x);
    }

    @Override
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException
    {
        updateTimestamp(findColumn(columnLabel), x);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        updateAsciiStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException
    {
        updateAsciiStream(findColumn(columnLabel), x);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException
    {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException
    {
        updateBinaryStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException
    {
        updateBinaryStream(findColumn(columnLabel), x);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException
    {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException
    {
        updateCharacterStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException
    {
        updateCharacterStream(findColumn(columnLabel), x);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException
    {
        updateNCharacterStream(findColumn(columnLabel), x, length);
    }

    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException
    {
        updateNCharacterStream(findColumn(columnLabel), x);
    }

    @Override
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException
    {
        updateObject(findColumn(columnLabel), x, scaleOrLength);
    }

    @Override
    public void updateObject(String columnLabel, Object x) throws SQLException
    {
        updateObject(findColumn(columnLabel), x);
    }

    @Override
    public void updateRef(String columnLabel, Ref x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateBlob(String columnLabel, Blob x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateClob(String columnLabel, Clob x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateArray(String columnLabel, Array x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Wrapper checks and unwrapping are delegated to WrapperUtilities with this result as the
        // wrapped object.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    public ILogger getLogger()
    {
        // Exposes the logger, for example to objects built from this result.
        return m_logger;
    }

    public SWarningListener getWarningListener()
    {
        // Exposes this result's own listener, not the statement's.
        return m_warningListener;
    }

    /**
     * @throws SQLException If the result set is closed.
     */
    protected void checkIfOpen() throws SQLException
    {
        if (!m_isOpen)
        {
            // Raised as a non-transient error.
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.RESULTSET_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
    }

    /**
     * @throws SQLException If columnIndex is not a 1-based column number of the result.
     */
    protected void checkIfValidColumnNumber(int columnIndex) throws SQLException
    {
        // With 3 columns, 1 to 3 pass, and 0, a negative number or 4 raise an invalid-column
        // error.
        if (0 >= columnIndex || m_resultSetColumns.size() < columnIndex)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_COLUMN_INDEX, m_warningListener, ExceptionType.NON_TRANSIENT, columnIndex);
        }
    }

    /**
     * Reads the value of a column of the current row, at most maxSize characters or bytes of it
     * (all of it when maxSize is not positive), and notes whether it is NULL for wasNull.
     *
     * @throws SQLException If the result set is closed, the column does not exist or the cursor
     *         is not on a row.
     */
    protected DataWrapper getData(int columnIndex, long maxSize) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnIndex, maxSize);
        checkIfOpen();
        checkIfValidColumnNumber(columnIndex);
        // getRow gives 0 both before the first next and after the last row, so both positions
        // refuse to read.
        if (0 == getRow())
        {
            throw cursorPositionError();
        }
        try
        {
            DataWrapper data = new DataWrapper();
            // The DSI column index is 0-based, so JDBC column 1 is read as index 0 into a fresh
            // wrapper.
            m_resultSet.getData(columnIndex - 1, 0, maxSize, data);
            // The flag is recorded before any conversion, so wasNull reflects this column even
            // when a later conversion fails.
            m_wasNull = data.isNull();
            return data;
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Converts the value to sqlType.
     *
     * @throws SQLException If JDBC does not convert the value's type to sqlType, or the value
     *         does not fit it.
     */
    protected DataWrapper convert(DataWrapper data, int sqlType) throws SQLException
    {
        try
        {
            // The converted value is returned in a wrapper, and the warning listener is passed in
            // so the conversion can add warnings to this result.
            return TypeConverter.toType(data, data.getObject(), sqlType, m_warningListener);
        }
        catch (IncorrectTypeException e)
        {
            // A type JDBC cannot convert becomes a data error whose text names the source and
            // target types joined by " to ".
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.PARAM_OBJECT_MISMATCH,
                m_warningListener, ExceptionType.DATA,
                TypeNames.getTypeName(data.getType()) + " to " + TypeNames.getTypeName(sqlType));
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Returns the value as the Java class JDBC maps its SQL type to: Integer for TINYINT,
     * SMALLINT and INTEGER (Long beyond its range), Long for BIGINT, an Array for ARRAY.
     */
    protected Object toObject(DataWrapper data) throws SQLException
    {
        // A NULL of any type returns null before its type is looked at.
        Object value = data.getObject();
        if (null == value)
        {
            return null;
        }
        switch (data.getType())
        {
            // TINYINT and INTEGER values are widened to long, then narrowed to int when that loses
            // nothing: 5 becomes Integer 5, and 3000000000 stays Long.
            case Types.TINYINT:
            case Types.INTEGER:
                long number = ((Number) value).longValue();
                // The casts to Object stop the conditional operator from promoting the int branch
                // to long, which would otherwise always yield a Long.
                return ((int) number == number) ? (Object) (int) number : (Object) number;
            case Types.BIGINT:
                // A BIGINT arrives as a BigInteger. Below 64 bits it fits a long: 2^63-1 and -2^63
                // have bitLength 63 and become Long, while 2^63 has bitLength 64 and stays a
                // BigInteger.
                BigInteger bigInt = (BigInteger) value;
                return (64 > bigInt.bitLength()) ? (Object) bigInt.longValue() : bigInt;
            case Types.DATE:
                // A DATE is passed through convert to DATE rather than returned as the stored
                // object.
                return convert(data, Types.DATE).getObject();
            case Types.ARRAY:
                // Arrays are wrapped the same way getArray wraps them.
                return createArrayResult((IArray) value);
            default:
                return value;
        }
    }

    /**
     * Takes a value for the column of the current row (or of the insert row); a read-only result
     * set refuses it.
     *
     * @param sqlType The java.sql.Types code of value, as a DataWrapper holds it.
     * @param scaleOrLength The scale of a BigDecimal, the length of a stream or reader; negative
     *        when not given.
     */
    protected void updateValue(int columnIndex, int sqlType, Object value, long scaleOrLength) throws SQLException
    {
        // The open check comes first, so a closed result reports closed rather than read-only.
        // Updatable subclasses override this method to store the value.
        checkIfOpen();
        throw readOnly();
    }

    protected SArray createArrayResult(IArray array) throws SQLException
    {
        // The wrapper gets the parent's DSI connection, which is null for a result made without a
        // statement, along with this result's logger and listener.
        return new S41Array(array, getParentConnection(), m_logger, m_warningListener);
    }

    /**
     * @return The DSI connection of the statement, or null when there is no statement.
     */
    protected IConnection getParentConnection() throws SQLException
    {
        // Goes from the statement to its JDBC connection and then to that connection's DSI
        // connection.
        return (null == m_parentStatement) ? null : m_parentStatement.getParentConnection().getConnection();
    }

    protected void initializeResultSetColumns() throws SQLException
    {
        // Loads only when the list is unset, so a subclass that filled it earlier keeps its own
        // list.
        if (null == m_resultSetColumns)
        {
            try
            {
                List<? extends IColumn> columns = m_resultSet.getSelectColumns();
                // A null column list from the DSI result becomes an empty list, so every column
                // number then fails checkIfValidColumnNumber.
                m_resultSetColumns = (null == columns) ? new ArrayList<IColumn>() : columns;
            }
            catch (ErrorException e)
            {
                throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
            }
        }
    }

    protected List<? extends IColumn> getResultSetColumns()
    {
        // Returns the list itself, not a copy.
        return m_resultSetColumns;
    }

    protected ResultSetMetaData getResultSetMetaData()
    {
        return m_resultMetaData;
    }

    protected void setResultSetMetadata(ResultSetMetaData metaData)
    {
        m_resultMetaData = metaData;
    }

    /**
     * Maps each column's label (its name when it has no label), ignoring case, to the number of
     * the first column that has it.
     */
    protected void initializeColumnNameMap() throws SQLException
    {
        Map<String, Integer> map = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
        // Columns are visited from last to first, so a label shared by several columns ends up
        // mapped to the lowest number. For columns "id" and "ID", the key id maps to 1.
        for (int i = m_resultSetColumns.size(); 0 < i; i--)
        {
            IColumn column = m_resultSetColumns.get(i - 1);
            // The label is preferred over the name; a column with neither is left out and cannot
            // be found by label.
            String label = (null == column.getLabel()) ? column.getName() : column.getLabel();
            if (null != label)
            {
                map.put(label, i);
            }
        }
        m_columnNameMap = map;
    }

    /**
     * Reads the column, at most the statement's maximum field size of a character or binary
     * value.
     */
    private DataWrapper getData(int columnIndex) throws SQLException
    {
        // Both checks run before the column list is indexed, so a bad number raises a SQLException
        // and not an IndexOutOfBoundsException.
        checkIfOpen();
        checkIfValidColumnNumber(columnIndex);
        // Only character and binary columns of a result with a statement are limited; every other
        // column is read whole.
        boolean isLimited = null != m_parentStatement && TypeUtilities.isCharacterOrBinaryType(
            m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getType());
        // -1 asks for the whole value. A maximum field size of 0 is also not positive, so it reads
        // the whole value too.
        return getData(columnIndex, isLimited ? m_parentStatement.getMaxFieldSize() : -1L);
    }

    private Object getValue(int columnIndex, int sqlType) throws SQLException
    {
        // Every typed getter funnels through here, so the open, column and cursor checks and the
        // null flag apply to all of them.
        return convert(getData(columnIndex), sqlType).getObject();
    }

    /**
     * @return The value as a number, 0 when it is NULL.
     */
    private Number getNumber(int columnIndex, int sqlType) throws SQLException
    {
        Object value = getValue(columnIndex, sqlType);
        // 0 boxes to an Integer, which is harmless because callers only use xxxValue on the
        // result.
        return (null == value) ? 0 : (Number) value;
    }

    /**
     * Returns the instant whose wall-clock time in the calendar's zone is that of value in the
     * default zone.
     */
    static long inCalendar(java.util.Date value, Calendar calendar)
    {
        // The source calendar uses the default zone, so its fields are the value's wall-clock time
        // there.
        Calendar source = new GregorianCalendar();
        source.setTime(value);
        Calendar target = new GregorianCalendar(calendar.getTimeZone());
        // clear resets every field, so only the copied fields decide the instant.
        target.clear();
        for (int field : new int[] {Calendar.ERA, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND})
        {
            // ERA is copied along with the others so dates before year 1 keep their era. For
            // example, with a default zone of UTC+1 and a calendar in UTC, 10:00 local (09:00 UTC)
            // becomes 10:00 UTC, one hour later.
            target.set(field, source.get(field));
        }
        return target.getTimeInMillis();
    }

    private static InputStream toStream(String value, Charset charset)
    {
        // A null value gives a null stream rather than an empty one.
        return (null == value) ? null : new ByteArrayInputStream(value.getBytes(charset));
    }

    /**
     * @return The error of an operation the cursor is not on a row for.
     */
    protected SQLException cursorPositionError()
    {
        // Raised by getData when the cursor is before the first row or after the last.
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_CURSOR_POSITION, m_warningListener, ExceptionType.NON_TRANSIENT);
    }

    private SQLException forwardOnly() throws SQLException
    {
        // Checks the open state first, so callers report a closed result ahead of the forward-only
        // error.
        checkIfOpen();
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.RESULTSET_FORWARD_ONLY, m_warningListener, ExceptionType.NON_TRANSIENT);
    }

    private SQLException readOnly()
    {
        // Uses the feature-not-implemented error type, unlike the non-transient open, column and
        // cursor errors.
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.RESULTSET_READ_ONLY, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    private SQLException notCapable()
    {
        // The error type is the same as readOnly's, but the message key marks the driver as not
        // capable.
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }
}
