/*
 * A forward-only cursor over one PGMessagingContext's answer. moveToNextRow advances the context
 * one row at a time, and getData converts the current DataRow's text bytes according to the
 * column's JDBC type. Column metadata is built once from the row description, using the
 * nullability and table names the executor attached to the context. The result set registers for
 * socket-close notices at construction; after one arrives, moveToNextRow, getRowCount, hasMoreRows
 * and getData throw the reported error. close drains the context and unregisters.
 */
package com.amazon.redshift.dataengine;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.jdbc.communications.interfaces.SocketCloseListener;
import com.amazon.redshift.api.PGArrayColumnMetaData;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.api.PGGeometryColumnMetaData;
import com.amazon.redshift.api.PGTimestamp;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.client.messages.inbound.DataRow;
import com.amazon.redshift.client.messages.inbound.FieldDescription;
import com.amazon.redshift.client.messages.inbound.RowDescription;
import com.amazon.redshift.core.PGArray;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.dataengine.metadata.ColumnsIsNullResultSet;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * The rows of one query answer, read from its messaging context as the cursor moves (text format).
 */
public class PGResultSet implements IResultSet, SocketCloseListener
{
    protected ILogger m_log;

    /** The connection failure reported by the socket, thrown by the next call. */
    protected ErrorException m_fatalException;

    protected PGMessagingContext m_currentMessagingContext;

    /**
     * Separates the first move, which sets row 0, from later moves, which increment the row.
     */
    protected boolean m_hasStartedFetch = false;

    /** 0-based index of the current row. */
    protected long m_currentRow = 0;

    /** True once the answer has no more rows, or the result set was closed. */
    private boolean m_isAtEnd = false;

    /**
     * Only stored and returned; nothing here passes it to the context.
     */
    private int m_fetchSize = 0;

    /**
     * Built on the first getSelectColumns call and reused afterwards.
     */
    private ArrayList<ColumnMetadata> m_columns;

    public PGResultSet(PGMessagingContext context, ILogger log)
    {
        m_currentMessagingContext = context;
        m_log = log;
        context.addSocketCloseListener(this);
    }

    public long getCurrentRow()
    {
        return m_currentRow;
    }

    @Override
    public boolean moveToNextRow() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        checkFatal();
        // After the end or a close, the context is not touched again.
        if (m_isAtEnd)
        {
            return false;
        }
        // Three calls number the rows 0, 1, 2; the call that finds the end still increments the
        // row index.
        if (m_hasStartedFetch)
        {
            ++m_currentRow;
        }
        else
        {
            m_hasStartedFetch = true;
            m_currentRow = 0;
        }
        try
        {
            // The context returns false when no row remains; any failure becomes a data retrieval
            // error through buildError.
            m_isAtEnd = !m_currentMessagingContext.doMoveToNextRow();
        }
        catch (Exception e)
        {
            throw buildError(e);
        }
        return !m_isAtEnd;
    }

    /**
     * @return The number of rows, or -1 while rows are still to be read.
     */
    @Override
    public long getRowCount() throws ErrorException
    {
        checkFatal();
        // The count is known only at the end. Closing also sets the end flag, so after close the
        // context's count of rows received is returned.
        return m_isAtEnd ? m_currentMessagingContext.m_dataRowCount : -1;
    }

    @Override
    public boolean supportsHasMoreRows()
    {
        return true;
    }

    @Override
    public boolean hasMoreRows() throws ErrorException
    {
        checkFatal();
        try
        {
            // Peeks without consuming: more rows exist only if the next message is a DataRow.
            return !m_isAtEnd && m_currentMessagingContext.peekNextMessage(0) instanceof DataRow;
        }
        catch (Exception e)
        {
            throw buildError(e);
        }
    }

    /**
     * Converts the text value of the column in the current row to the column's type. For character
     * and binary values, offset and maxSize (when positive) select a part of the value.
     *
     * @return True if the value goes on past the part taken.
     */
    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, column, offset, maxSize);
        checkFatal();
        // Here column is 0-based, unlike in isNullable.
        ColumnMetadata metadata = getSelectColumns().get(column);
        DataRow row = m_currentMessagingContext.getCurrentDataRow();
        try
        {
            // A begin index of -1 marks a NULL, which is passed on as null without conversion.
            Object value = (-1 == row.getColumnBeginIndex(column)) ? null : convert(row, column, metadata);
            // Length is in characters for strings and in bytes for byte arrays; -1 for any other
            // value turns slicing off.
            int length = (value instanceof String) ? ((String) value).length()
                : (value instanceof byte[]) ? ((byte[]) value).length : -1;
            boolean hasMore = false;
            // For example, "abcdef" with offset 2 and maxSize 3 gives begin 2, end 5, the value
            // "cde", and hasMore true; an offset past the end gives an empty value.
            if (-1 != length && (0 < offset || 0 < maxSize))
            {
                int begin = (int) Math.min(offset, length);
                int end = (0 < maxSize) ? (int) Math.min(length, begin + maxSize) : length;
                hasMore = end < length;
                value = (value instanceof String)
                    ? ((String) value).substring(begin, end) : Arrays.copyOfRange((byte[]) value, begin, end);
            }
            // The value is stored under the column's JDBC type, as converted or sliced above.
            data.setData(metadata.getTypeMetadata().getType(), value);
            return hasMore;
        }
        catch (Exception e)
        {
            throw buildError(e);
        }
    }

    @Override
    public ArrayList<ColumnMetadata> getSelectColumns() throws ErrorException
    {
        return getSelectColumns(true);
    }

    /**
     * @param useNullability False to leave nullability unknown instead of asking the context's
     *        ColumnsIsNullResultSet (which is itself a PGResultSet).
     */
    protected ArrayList<ColumnMetadata> getSelectColumns(boolean useNullability) throws ErrorException
    {
        // Cached on the first call, so whichever useNullability that call used decides the
        // nullability for every later call.
        if (null == m_columns)
        {
            ArrayList<ColumnMetadata> columns = new ArrayList<>();
            RowDescription description = m_currentMessagingContext.getRowDescription();
            ColumnsIsNullResultSet nullability =
                useNullability ? m_currentMessagingContext.m_columnsIsNullResultSet : null;
            Map<String, String[]> tableNames = m_currentMessagingContext.m_tableNames;
            // Without a row description the column list is empty.
            if (null != description)
            {
                for (FieldDescription field : description.getFieldDescriptions())
                {
                    String tableOid = field.getTableObjectIDString();
                    // Nullability stays null (unknown) unless the nullability set knows the
                    // column's table OID.
                    Boolean nullable = (null != nullability && nullability.isTableOidKnown(tableOid))
                        ? nullability.isNullable(tableOid, field.getColumnAttributeNumberString()) : null;
                    // Null when the executor's lookup was not done, failed, or did not find this
                    // OID.
                    String[] table = (null == tableNames) ? null : tableNames.get(tableOid);
                    ColumnMetadata column = PGDataTypeUtilities.createColumn(
                        null, null, (null == table) ? null : table[1], null, field, nullable);
                    column.setSchemaName((null == table) ? null : table[0]);
                    columns.add(column);
                }
            }
            m_columns = columns;
        }
        return m_columns;
    }

    /**
     * @param column 1-based column.
     * @return 0 if the column has no NULLs, 1 if it may have some, 2 if that is not known.
     */
    public int isNullable(int column) throws ErrorException
    {
        // Converts the 1-based column to the 0-based list index and returns the ordinal of the
        // column's nullability.
        return getSelectColumns().get(column - 1).getNullable().ordinal();
    }

    /**
     * Reads and drops the rest of the answer.
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_log);
        // Set first, so later moves return false without going to the context.
        m_isAtEnd = true;
        // Drains the rest of the answer from the context.
        m_currentMessagingContext.closeOperation();
        m_currentMessagingContext.removeSocketCloseListener(this);
    }

    @Override
    public void closeCursor() throws ErrorException
    {
        // Closing the cursor does the same as closing the result set.
        close();
    }

    @Override
    public boolean getDataNeeded(int column)
    {
        // Every column is always fetched; setDataNeeded below changes nothing.
        return true;
    }

    @Override
    public void setDataNeeded(int column, boolean dataNeeded)
    {
    }

    @Override
    public int getFetchSize()
    {
        return m_fetchSize;
    }

    @Override
    public void setFetchSize(int numRows)
    {
        m_fetchSize = numRows;
    }

    @Override
    public boolean rowDeleted()
    {
        // Rows of a query answer are never deleted, inserted or updated through this cursor.
        return false;
    }

    @Override
    public boolean rowInserted()
    {
        return false;
    }

    @Override
    public boolean rowUpdated()
    {
        return false;
    }

    @Override
    public void socketClosed(ErrorException exception)
    {
        // Only stored here; checkFatal throws it on the next checked call.
        m_fatalException = exception;
    }

    /**
     * @return e itself when it is an ErrorException, else a data retrieval error caused by e.
     */
    protected ErrorException buildError(Exception e)
    {
        if (e instanceof ErrorException)
        {
            return (ErrorException) e;
        }
        return PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
            PGJDBCMessageKey.PG_QUERY_DATA_RETRIEVE_ERR.name(), String.valueOf(e.getMessage()), e);
    }

    private void checkFatal() throws ErrorException
    {
        if (null != m_fatalException)
        {
            throw m_fatalException;
        }
    }

    /**
     * @return The value of the non-NULL column of row as the Java object of the column's type.
     */
    private static Object convert(DataRow row, int column, ColumnMetadata metadata) throws Exception
    {
        // row.getData holds the whole row, and the end index is inclusive: begin 10 and end 13
        // give a length of 4.
        byte[] bytes = row.getData();
        int begin = row.getColumnBeginIndex(column);
        int length = row.getColumnEndIndex(column) - begin + 1;
        switch (metadata.getTypeMetadata().getType())
        {
            case Types.BIT:
                // Reads only the byte at begin.
                return PGDataTypeUtilities.toBit(bytes, begin);
            case Types.SMALLINT:
            case Types.INTEGER:
            // All three integer types become a long.
            case Types.BIGINT:
                return PGDataTypeUtilities.toLong(bytes, begin, length);
            case Types.REAL:
            case Types.DOUBLE:
                return PGDataTypeUtilities.toDouble(bytes, begin, length);
            case Types.NUMERIC:
                return PGDataTypeUtilities.toBigDecimal(bytes, begin, length);
            case Types.DATE:
                return PGDataTypeUtilities.toSqlDate(PGDataTypeUtilities.toDate(bytes, begin, length));
            case Types.TIME:
                return PGDataTypeUtilities.toSqlTime(PGDataTypeUtilities.toTime(bytes, begin, length));
            case Types.TIMESTAMP:
                // infinity and -infinity become the extreme instants, which PGTimestamp prints back.
                String text = PGDataTypeUtilities.toUTF8String(bytes, begin, length);
                // Text that ends with the infinity keyword but is not exactly the minus-infinity
                // keyword gives Long.MAX_VALUE.
                if (text.endsWith(PGDataTypeUtilities.INFINITY_KEYWORD))
                {
                    return new PGTimestamp(
                        PGDataTypeUtilities.MINUS_INFINITY_KEYWORD.equals(text) ? Long.MIN_VALUE : Long.MAX_VALUE);
                }
                return PGDataTypeUtilities.toSqlTimestamp(PGDataTypeUtilities.toTimestamp(bytes, begin, length));
            case Types.ARRAY:
                PGArrayColumnMetaData array = (PGArrayColumnMetaData) metadata;
                // The base type name loses one leading underscore; for example, "_int4" becomes
                // "int4".
                return new PGArray(PGDataTypeUtilities.toUTF8String(bytes, begin, length), array.getBaseType(),
                    array.getBaseColumnMetadata().getTypeMetadata().getTypeName().replaceFirst("^_", ""));
            case Types.LONGVARBINARY:
                // Geometry columns are converted from raw binary or from EWKT, as their metadata
                // says; any other LONGVARBINARY goes through transformByteFormat.
                if (metadata instanceof PGGeometryColumnMetaData)
                {
                    return ((PGGeometryColumnMetaData) metadata).isRawBinary()
                        ? PGDataTypeUtilities.transformRawBinary(bytes, begin, length)
                        : PGDataTypeUtilities.transformEWKTFormat(bytes, begin, length);
                }
                return PGDataTypeUtilities.transformByteFormat(bytes, begin, length);
            default:
                // Every other type is returned as the UTF-8 text of the value.
                return PGDataTypeUtilities.toUTF8String(bytes, begin, length);
        }
    }
}
