/*
 * Answers JDBC questions about the columns of a result by reading the DSI column list given at
 * construction. Each per-column method goes through getColumn, which logs the call, checks the
 * 1-based index and picks the list entry, so a bad index raises an SQLException before any column
 * is read. Long lengths are capped to int, and a missing schema, table or catalog name comes back
 * as an empty string. Nothing is cached, so each call reads the column again.
 */
package com.amazon.jdbc.common;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.utilities.Searchable;
import com.amazon.dsi.dataengine.utilities.Updatable;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.utilities.WrapperUtilities;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

/**
 * java.sql.ResultSetMetaData over the DSI column descriptions of a result.
 */
public class SResultSetMetaData implements ResultSetMetaData
{
    /**
     * JDBC column N is entry N-1 of this list, and the list's size is the column count.
     */
    private final List<? extends IColumn> m_columns;

    private final ILogger m_logger;

    /**
     * Passed to ExceptionConverter with each error raised here.
     */
    private final IWarningListener m_warningListener;

    public SResultSetMetaData(List<? extends IColumn> columns, ILogger logger, IWarningListener warningListener)
    {
        m_columns = columns;
        m_logger = logger;
        m_warningListener = warningListener;
    }

    @Override
    public int getColumnCount() throws SQLException
    {
        return m_columns.size();
    }

    @Override
    public boolean isAutoIncrement(int column) throws SQLException
    {
        return getColumn(column).isAutoUnique();
    }

    @Override
    public boolean isCaseSensitive(int column) throws SQLException
    {
        return getColumn(column).isCaseSensitive();
    }

    @Override
    public boolean isSearchable(int column) throws SQLException
    {
        // Any searchable value other than PREDICATE_NONE counts as searchable.
        return Searchable.PREDICATE_NONE != getColumn(column).getSearchable();
    }

    /**
     * No column type of the DSI layer is a currency.
     */
    @Override
    public boolean isCurrency(int column) throws SQLException
    {
        // The lookup is kept so that a bad index still throws, as it does in the other getters.
        getColumn(column);
        return false;
    }

    @Override
    public int isNullable(int column) throws SQLException
    {
        // Returns the enum constant's position, so the order of its constants must match the JDBC
        // codes: columnNoNulls 0, columnNullable 1, columnNullableUnknown 2.
        return getColumn(column).getNullable().ordinal();
    }

    @Override
    public boolean isSigned(int column) throws SQLException
    {
        return getColumn(column).getTypeMetadata().isSigned();
    }

    @Override
    public int getColumnDisplaySize(int column) throws SQLException
    {
        try
        {
            // The display size is a long and is capped to int, so 5000000000 gives 2147483647. Any
            // exception, including the one from a bad index, passes through the converter.
            return (int) Math.min(Integer.MAX_VALUE, getColumn(column).getDisplaySize());
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @return The label, or the name when the column has no label.
     */
    @Override
    public String getColumnLabel(int column) throws SQLException
    {
        IColumn col = getColumn(column);
        // A null label falls back to the name. The name may itself be null.
        return (null == col.getLabel()) ? col.getName() : col.getLabel();
    }

    @Override
    public String getColumnName(int column) throws SQLException
    {
        return getColumn(column).getName();
    }

    @Override
    public String getSchemaName(int column) throws SQLException
    {
        return orEmpty(getColumn(column).getSchemaName());
    }

    /**
     * @return The precision of a number; the length in characters of a character or date and
     *         time type, in bytes of a binary type.
     */
    @Override
    public int getPrecision(int column) throws SQLException
    {
        // Capped to int in the same way as the display size, so 5000000000 gives 2147483647.
        return (int) Math.min(Integer.MAX_VALUE, getColumn(column).getColumnLength());
    }

    @Override
    public int getScale(int column) throws SQLException
    {
        return getColumn(column).getTypeMetadata().getScale();
    }

    @Override
    public String getTableName(int column) throws SQLException
    {
        return orEmpty(getColumn(column).getTableName());
    }

    @Override
    public String getCatalogName(int column) throws SQLException
    {
        return orEmpty(getColumn(column).getCatalogName());
    }

    @Override
    public int getColumnType(int column) throws SQLException
    {
        return getColumn(column).getTypeMetadata().getType();
    }

    @Override
    public String getColumnTypeName(int column) throws SQLException
    {
        return getColumn(column).getTypeMetadata().getTypeName();
    }

    @Override
    public boolean isReadOnly(int column) throws SQLException
    {
        // Only READ_ONLY makes this true. Any other updatable value makes isWritable true.
        return Updatable.READ_ONLY == getColumn(column).getUpdatable();
    }

    @Override
    public boolean isWritable(int column) throws SQLException
    {
        return !isReadOnly(column);
    }

    @Override
    public boolean isDefinitelyWritable(int column) throws SQLException
    {
        return getColumn(column).isDefinitelyWritable();
    }

    /**
     * @return The name of the class ResultSet.getObject returns for the column's type.
     */
    @Override
    public String getColumnClassName(int column) throws SQLException
    {
        // The type code comes from getColumnType, so a bad index throws there before any class
        // name is looked up.
        return SParameterMetaData.getJavaClassName(getColumnType(column));
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    /**
     * @throws SQLException If column is not a 1-based column number.
     */
    private IColumn getColumn(int column) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, column);
        // Accepts 1 to size. With 3 columns, 0 and 4 throw and 3 gives entry 2. With an empty
        // list, every index throws.
        if (0 >= column || m_columns.size() < column)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_COLUMN_INDEX, m_warningListener, ExceptionType.NON_TRANSIENT, column);
        }
        return m_columns.get(column - 1);
    }

    private static String orEmpty(String name)
    {
        // Turns null into an empty string and passes any other name through unchanged.
        return (null == name) ? "" : name;
    }
}
