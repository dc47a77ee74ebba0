package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.SQLException;

/**
 * SResultSet implementation used with S42Array
 */
public class S42ArrayResultSet extends S42ForwardResultSet
{
    /**
     * Custom implementation of checkIfOpen for S42ArrayResultSet.
     * Throws if this result set has been closed.
     *
     * @throws SQLException
     */
    @Override
    protected void checkIfOpen() throws SQLException
    {
        // This result set has no parent statement, so the open check looks only at this object's
        // own flag, under its own lock.
        synchronized (this)
        {
            if (!m_isOpen)
            {
                throw ExceptionConverter.getInstance().toSQLException(
                    JDBCMessageKey.RESULTSET_CLOSED,
                    m_warningListener,
                    ExceptionType.NON_TRANSIENT);
            }
        }
    }

    /**
     * The connection comes from the owning array because the statement passed to super is null.
     */
    @Override
    protected IConnection getParentConnection() throws SQLException
    {
        return m_parentArray.getParentConnection();
    }

    /**
     * Constructor for S42ArrayResultSet.
     *
     * @param parentArray The parent Array.
     * @param dsiResultSet   The DSI ResultSet.
     * @param logger         The logger used for logging results.
     */
    public S42ArrayResultSet(S42Array parentArray, IResultSet dsiResultSet, ILogger logger)
        throws SQLException
    {
        // The statement is null because the result set belongs to an array, not a statement, so
        // anything that needs the connection must go through m_parentArray.
        super(null, dsiResultSet, logger);
        m_parentArray = parentArray;
        // The column name map is built now so lookups by label work on array result sets as well.
        initializeColumnNameMap();
    }

    private S42Array m_parentArray;
}
