/*
 * Adapts a DSI-layer array to java.sql.Array. Every read goes through getDSIArray, which fails
 * once free has dropped the array. Ranged reads first pass the private getDSIArray(index, count)
 * check for a positive 1-based index and a non-negative count, then shift to the DSI array's
 * 0-based index. Exceptions from the DSI call become SQLExceptions through the shared warning
 * listener and logger. The no-range forms ask from element 1 for Integer.MAX_VALUE elements, every
 * map-taking form drops its map, and result sets are built by the subclass in createResultSet.
 */
package com.amazon.jdbc.common;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.Array;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/**
 * java.sql.Array over a DSI array. Type maps are for user-defined types, which the DSI layer has
 * none of, so they are ignored.
 */
public abstract class SArray implements Array
{
    /**
     * Not final because free sets it to null; from then on getDSIArray throws ARRAY_FREED for
     * every read.
     */
    private IArray m_dsiArray;

    private final IConnection m_parentConnection;

    private final ILogger m_logger;

    /**
     * Passed to ExceptionConverter together with the logger whenever a DSI failure or a bad
     * argument becomes an SQLException.
     */
    private final IWarningListener m_warningListener;

    protected SArray(IArray dsiArray, IConnection parentConnection, ILogger logger, IWarningListener warningListener)
    {
        m_dsiArray = dsiArray;
        m_parentConnection = parentConnection;
        m_logger = logger;
        m_warningListener = warningListener;
    }

    @Override
    public String getBaseTypeName() throws SQLException
    {
        return getDSIArray().getBaseTypeName();
    }

    @Override
    public int getBaseType() throws SQLException
    {
        return getDSIArray().getBaseType();
    }

    @Override
    public Object getArray() throws SQLException
    {
        // Index 1 with Integer.MAX_VALUE as count asks for the whole array; how many elements come
        // back is left to the DSI array.
        return getArray(1, Integer.MAX_VALUE);
    }

    @Override
    public Object getArray(Map<String, Class<?>> map) throws SQLException
    {
        return getArray();
    }

    /**
     * @param index The 1-based index of the first element.
     * @param count The most elements to return.
     */
    @Override
    public Object getArray(long index, int count) throws SQLException
    {
        try
        {
            // JDBC counts from 1 and the DSI array from 0: index 3 with count 2 becomes
            // getArray(2, 2) on the DSI array.
            return getDSIArray(index, count).getArray(index - 1, count);
        }
        catch (Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    @Override
    public Object getArray(long index, int count, Map<String, Class<?>> map) throws SQLException
    {
        return getArray(index, count);
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        return getResultSet(1, Integer.MAX_VALUE);
    }

    @Override
    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException
    {
        return getResultSet();
    }

    @Override
    public ResultSet getResultSet(long index, int count) throws SQLException
    {
        // The returned array is discarded; the call is made so that a bad range or a freed array
        // fails before createResultSet runs.
        getDSIArray(index, count);
        return createResultSet(index, count);
    }

    @Override
    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException
    {
        return getResultSet(index, count);
    }

    @Override
    public void free() throws SQLException
    {
        // Freeing twice does no harm, as it only clears the reference again.
        m_dsiArray = null;
    }

    /**
     * Returns a result set of at most count elements from the 1-based index on, one row per
     * element with the columns INDEX and VALUE.
     */
    protected abstract ResultSet createResultSet(long index, int count) throws SQLException;

    /**
     * @throws SQLException If the array has been freed.
     */
    protected IArray getDSIArray() throws SQLException
    {
        if (null == m_dsiArray)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.ARRAY_FREED, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
        return m_dsiArray;
    }

    private IArray getDSIArray(long index, int count) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, index, count);
        // An index of 0 or below is rejected, as is a negative count; a count of 0 passes.
        if (0 >= index || 0 > count)
        {
            throw ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.INVALID_VALUE,
                m_warningListener, ExceptionType.NON_TRANSIENT, "index or count", index + ", " + count);
        }
        return getDSIArray();
    }

    protected IConnection getParentConnection()
    {
        return m_parentConnection;
    }

    protected ILogger getLogger()
    {
        return m_logger;
    }
}
