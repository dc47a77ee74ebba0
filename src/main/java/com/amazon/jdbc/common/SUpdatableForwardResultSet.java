package com.amazon.jdbc.common;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;

/**
 * A forward-only, updatable result set. The result must come from one table and hold all of its
 * primary key columns (found through the connection's DatabaseMetaData); updateRow, insertRow and
 * deleteRow run UPDATE, INSERT and DELETE statements on that table through the connection, with
 * the values as parameters and the row picked by its key.
 */
public abstract class SUpdatableForwardResultSet extends SForwardResultSet
{
    /** The values set for the columns of the current or insert row; null where none is set. */
    protected final List<DataWrapper> m_updateValues;

    /** Whether a value has been set since the row was last written or its updates cancelled. */
    protected boolean m_hasUpdateValues;

    /** The streams and readers set for columns, read when the row is written: {stream, type, length}. */
    private final Map<Integer, Object[]> m_updateStreams = new HashMap<Integer, Object[]>();

    /** The values updateRow wrote to the current row; null where it wrote none. */
    private final DataWrapper[] m_rowValues;

    private boolean m_isOnInsertRow;

    private boolean m_isRowUpdated;

    private boolean m_isRowDeleted;

    /** The quoted, schema-qualified name of the table; null until it is looked up. */
    private String m_tableName;

    /** The 0-based numbers of the primary key columns. */
    private List<Integer> m_keyColumns;

    public SUpdatableForwardResultSet(SStatement statement, IResultSet resultSet, ILogger logger) throws SQLException
    {
        super(statement, resultSet, logger);
        // One slot per column; null marks a column with no value set.
        m_updateValues = new ArrayList<DataWrapper>(Collections.nCopies(m_resultSetColumns.size(), (DataWrapper) null));
        m_rowValues = new DataWrapper[m_resultSetColumns.size()];
    }

    /**
     * Moves to the next row, leaving the insert row and dropping the values not written.
     */
    @Override
    public boolean next() throws SQLException
    {
        // Values set but not written are dropped, as are the values updateRow wrote, so the new
        // row is read as the result gives it.
        clearUpdates();
        Arrays.fill(m_rowValues, null);
        m_isOnInsertRow = false;
        m_isRowUpdated = false;
        m_isRowDeleted = false;
        return super.next();
    }

    @Override
    public int getConcurrency() throws SQLException
    {
        checkIfOpen();
        return CONCUR_UPDATABLE;
    }

    @Override
    public boolean rowUpdated() throws SQLException
    {
        checkIfOpen();
        return m_isRowUpdated;
    }

    @Override
    public boolean rowDeleted() throws SQLException
    {
        checkIfOpen();
        return m_isRowDeleted;
    }

    @Override
    public void insertRow() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        if (!m_isOnInsertRow)
        {
            throw cursorPositionError();
        }
        List<DataWrapper> values = new ArrayList<DataWrapper>();
        StringJoiner names = new StringJoiner(", ", " (", ")");
        StringJoiner markers = new StringJoiner(", ", " VALUES (", ")");
        // Streams set with updateValue are read here, and a column from no table is refused.
        for (int column : getUpdatedColumns())
        {
            names.add(quote(m_resultSetColumns.get(column).getName()));
            markers.add("?");
            values.add(m_updateValues.get(column));
        }
        // With no column set, DEFAULT VALUES is used. Setting columns a and b gives ("a", "b")
        // VALUES (?, ?).
        execute("INSERT INTO " + getTableName() + (values.isEmpty() ? " DEFAULT VALUES" : names + markers.toString()), values);
        // The cursor stays on the insert row, with every column unset again.
        clearUpdates();
    }

    /**
     * Writes the values set for the current row to the table.
     */
    @Override
    public void updateRow() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // A row number of 0 means the cursor is before the first row or past the last, so there is
        // no row to pick by key.
        if (m_isOnInsertRow || m_isRowDeleted || 0 == getRow())
        {
            throw cursorPositionError();
        }
        // When nothing is set, no statement runs and rowUpdated keeps its value. A stream alone
        // counts as something set.
        if (!m_hasUpdateValues)
        {
            return;
        }
        List<Integer> columns = getUpdatedColumns();
        List<DataWrapper> values = new ArrayList<DataWrapper>();
        // getTableName runs here, before getKeyCondition, so the name and the key columns are
        // found once.
        StringJoiner sql = new StringJoiner(", ", "UPDATE " + getTableName() + " SET ", "");
        for (int column : columns)
        {
            sql.add(quote(m_resultSetColumns.get(column).getName()) + " = ?");
            values.add(m_updateValues.get(column));
        }
        // The key values are appended after the SET values, matching the order of the markers.
        // They are read before the loop below records the new values, so the WHERE clause picks
        // the row by the key it had before this update.
        execute(sql + getKeyCondition(values), values);
        for (int column : columns)
        {
            // These values are kept so later reads, and a later key condition, see what the table
            // now holds. After a key column changes, the next updateRow or deleteRow picks the row
            // by its new key.
            m_rowValues[column] = m_updateValues.get(column);
        }
        clearUpdates();
        m_isRowUpdated = true;
    }

    @Override
    public void deleteRow() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        if (m_isOnInsertRow || m_isRowDeleted || 0 == getRow())
        {
            throw cursorPositionError();
        }
        List<DataWrapper> values = new ArrayList<DataWrapper>();
        // getKeyCondition fills values with the key values.
        execute("DELETE FROM " + getTableName() + getKeyCondition(values), values);
        clearUpdates();
        m_isRowDeleted = true;
    }

    @Override
    public void cancelRowUpdates() throws SQLException
    {
        checkIfOpen();
        if (m_isOnInsertRow)
        {
            throw cursorPositionError();
        }
        clearUpdates();
    }

    @Override
    public void moveToInsertRow() throws SQLException
    {
        checkIfOpen();
        clearUpdates();
        m_isOnInsertRow = true;
    }

    @Override
    public void moveToCurrentRow() throws SQLException
    {
        checkIfOpen();
        if (m_isOnInsertRow)
        {
            clearUpdates();
            m_isOnInsertRow = false;
        }
    }

    /**
     * Reads a value set for the column and not yet written, else one updateRow wrote, else the
     * row's own; a column of the insert row that has no value set is NULL.
     */
    @Override
    protected DataWrapper getData(int columnIndex, long maxSize) throws SQLException
    {
        checkIfOpen();
        checkIfValidColumnNumber(columnIndex);
        DataWrapper value = m_updateValues.get(columnIndex - 1);
        // On the insert row an unset column is not read from the result row.
        if (null == value && !m_isOnInsertRow)
        {
            value = m_rowValues[columnIndex - 1];
            if (null == value)
            {
                return super.getData(columnIndex, maxSize);
            }
        }
        // A fresh DataWrapper stands for NULL on the insert row.
        value = (null == value) ? new DataWrapper() : value;
        m_wasNull = value.isNull();
        return value;
    }

    /**
     * Sets the value of the column of the current or insert row, converted to the column's type;
     * a stream or reader is kept to be read when the row is written.
     */
    @Override
    protected void updateValue(int columnIndex, int sqlType, Object value, long scaleOrLength) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, columnIndex, sqlType, value, scaleOrLength);
        checkIfOpen();
        checkIfValidColumnNumber(columnIndex);
        // Updates need the insert row or a current row.
        if (!m_isOnInsertRow && 0 == getRow())
        {
            throw cursorPositionError();
        }
        // A new value for the column replaces any stream set for it before.
        clearStream(columnIndex);
        int columnType = m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getType();
        DataWrapper data = new DataWrapper();
        if (value instanceof InputStream || value instanceof Reader)
        {
            m_updateStreams.put(columnIndex, new Object[] {value, sqlType, scaleOrLength});
            // The slot stays null until getUpdatedColumns reads the stream, so getData returns the
            // row's own value until then.
            data = null;
        }
        else if (null == value)
        {
            data.setNull(columnType);
        }
        else
        {
            try
            {
                data.setData(sqlType, value);
                data = convert(data, columnType);
                // A scale of 0 or more rounds half up. For example, 1.005 at scale 2 becomes 1.01.
                // A negative scale leaves the value as converted.
                if (data.getObject() instanceof BigDecimal && 0 <= scaleOrLength)
                {
                    data.setData(columnType, ((BigDecimal) data.getObject()).setScale((int) scaleOrLength, RoundingMode.HALF_UP));
                }
            }
            catch (IncorrectTypeException e)
            {
                throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.PARAM_OBJECT_MISMATCH,
                    m_warningListener, ExceptionType.NON_TRANSIENT, String.valueOf(value));
            }
        }
        m_updateValues.set(columnIndex - 1, data);
        m_hasUpdateValues = true;
    }

    /**
     * Drops the stream or reader set for the column.
     */
    protected void clearStream(int columnIndex)
    {
        m_updateStreams.remove(columnIndex);
    }

    private void clearUpdates()
    {
        Collections.fill(m_updateValues, null);
        m_updateStreams.clear();
        m_hasUpdateValues = false;
    }

    /**
     * Reads the streams and readers set, and returns the 0-based numbers of the columns that have
     * a value set.
     *
     * @throws SQLException If a column with a value is not one of the table's.
     */
    private List<Integer> getUpdatedColumns() throws SQLException
    {
        try
        {
            // The entries are copied first, because updateValue removes each one through
            // clearStream while the loop runs.
            for (Map.Entry<Integer, Object[]> entry : new ArrayList<Map.Entry<Integer, Object[]>>(m_updateStreams.entrySet()))
            {
                Object[] stream = entry.getValue();
                // Passing -1 skips rescaling, since the third element holds a length and not a
                // scale.
                updateValue(entry.getKey(), (Integer) stream[1], read(stream[0], (Integer) stream[1], (Long) stream[2]), -1);
            }
        }
        catch (IOException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
        List<Integer> columns = new ArrayList<Integer>();
        for (int i = 0; i < m_updateValues.size(); i++)
        {
            if (null != m_updateValues.get(i))
            {
                // A column with no table name, such as an expression, cannot be written back.
                if (null == orNull(m_resultSetColumns.get(i).getTableName()))
                {
                    throw notUpdatable();
                }
                columns.add(i);
            }
        }
        return columns;
    }

    /**
     * @return The text of a reader or of an ASCII stream, or the bytes of another stream, at most
     *         length of them when length is not negative.
     */
    private static Object read(Object stream, int sqlType, long length) throws IOException
    {
        if (stream instanceof Reader)
        {
            StringWriter writer = new StringWriter();
            ((Reader) stream).transferTo(writer);
            String text = writer.toString();
            // The reader is read to its end and then cut. Length 3 on "hello" gives "hel", and a
            // length of 5 or more keeps the whole text.
            return (0 <= length && length < text.length()) ? text.substring(0, (int) length) : text;
        }
        InputStream input = (InputStream) stream;
        // readNBytes gives fewer bytes if the stream ends first.
        byte[] bytes = (0 <= length) ? input.readNBytes((int) length) : input.readAllBytes();
        // A LONGVARCHAR stream is taken as ASCII text.
        return (Types.LONGVARCHAR == sqlType) ? new String(bytes, StandardCharsets.US_ASCII) : bytes;
    }

    /**
     * Returns " WHERE" and the condition on the primary key columns that picks the current row,
     * adding the key values to values.
     */
    private String getKeyCondition(List<DataWrapper> values) throws SQLException
    {
        // This call makes sure m_keyColumns is set.
        getTableName();
        StringJoiner condition = new StringJoiner(" AND ", " WHERE ", "");
        for (int column : m_keyColumns)
        {
            condition.add(quote(m_resultSetColumns.get(column).getName()) + " = ?");
            // A value written by updateRow wins over the row's own value. super.getData reads the
            // result itself and skips values not yet written. The column number is 1-based there.
            values.add((null == m_rowValues[column]) ? super.getData(column + 1, -1L) : m_rowValues[column]);
        }
        return condition.toString();
    }

    /**
     * Finds the one table the result's columns come from and its primary key columns in the
     * result.
     *
     * @throws SQLException If the columns come from several tables or none, or the result lacks
     *         a key column, or the table has no primary key.
     */
    private String getTableName() throws SQLException
    {
        if (null == m_tableName)
        {
            IColumn table = null;
            for (IColumn column : m_resultSetColumns)
            {
                // Columns with no table name, such as expressions, are skipped, so they do not
                // count as another table.
                if (null == orNull(column.getTableName()))
                {
                    continue;
                }
                if (null == table)
                {
                    table = column;
                }
                else if (!table.getTableName().equals(column.getTableName())
                    || !Objects.equals(orNull(table.getSchemaName()), orNull(column.getSchemaName())))
                {
                    throw notUpdatable();
                }
            }
            if (null == table)
            {
                throw notUpdatable();
            }
            List<Integer> keys = new ArrayList<Integer>();
            try (ResultSet primaryKeys = getStatement().getConnection().getMetaData().getPrimaryKeys(
                orNull(table.getCatalogName()), orNull(table.getSchemaName()), table.getTableName()))
            {
                while (primaryKeys.next())
                {
                    keys.add(indexOf(primaryKeys.getString("COLUMN_NAME")));
                }
            }
            // -1 means a key column is missing from the result. Nothing is cached on failure, so
            // each call looks the table up again.
            if (keys.isEmpty() || keys.contains(-1))
            {
                throw notUpdatable();
            }
            m_keyColumns = keys;
            String schema = orNull(table.getSchemaName());
            // With no schema, the table name stands alone, for example "t". With a schema it
            // becomes "s"."t".
            m_tableName = ((null == schema) ? "" : quote(schema) + ".") + quote(table.getTableName());
        }
        return m_tableName;
    }

    /**
     * @return The 0-based number of the table's column of that name in the result, or -1.
     */
    private int indexOf(String name)
    {
        for (int i = 0; i < m_resultSetColumns.size(); i++)
        {
            IColumn column = m_resultSetColumns.get(i);
            // Only columns that come from a table match, and the name must match exactly, case
            // included.
            if (null != orNull(column.getTableName()) && column.getName().equals(name))
            {
                return i;
            }
        }
        return -1;
    }

    private void execute(String sql, List<DataWrapper> values) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        try (PreparedStatement statement = getStatement().getConnection().prepareStatement(sql))
        {
            for (int i = 0; i < values.size(); i++)
            {
                Object value = toObject(values.get(i));
                if (null == value)
                {
                    // The parameter takes its SQL type from the wrapper.
                    statement.setNull(i + 1, values.get(i).getType());
                }
                else
                {
                    statement.setObject(i + 1, value);
                }
            }
            statement.executeUpdate();
        }
    }

    private SQLException notUpdatable()
    {
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.RESULTSET_NOT_UPDATABLE, m_warningListener, ExceptionType.NON_TRANSIENT);
    }

    private static String quote(String identifier)
    {
        // Embedded quotes are doubled, so a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String orNull(String name)
    {
        // An empty name counts as none.
        return (null == name || name.isEmpty()) ? null : name;
    }
}
