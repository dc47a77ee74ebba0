package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.jdbc.common.SArray;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SArray implementation that adds JDBC4.2 functionality.
 */
public class S42Array extends SArray
{
    /**
     * Constructor for S42Array.
     *
     * @param dsiArray           The DSI Array.
     * @param parentConnection Parent JDBC Connection.
     * @param logger             The logger.
     * @param warningListener    The warning listener object.
     */
    public S42Array(IArray dsiArray ,IConnection parentConnection ,ILogger logger ,IWarningListener warningListener)
    {
        super(dsiArray ,parentConnection ,logger ,warningListener);
    }

    /**
     * JDBC array indexes start at 1, while the DSI array expects indexes starting at 0.
     */
    @Override
    protected ResultSet createResultSet(long index, int count) throws SQLException
    {
        // Check the index range.
        if (0 >= index)
        {
            // An index of 0 or less is rejected before the DSI array is touched. This throws an
            // unchecked exception, not a SQLException.
            throw new IndexOutOfBoundsException("" + index);
        }
        // The 1-based index is shifted to 0-based here; for example JDBC index 1 with count 3 asks
        // the DSI array for elements 0 to 2.
        final IResultSet resultSet = getDSIArray().createResultSet(index - 1, count);
        assert null != resultSet;

        // Setting parent of the returned S42ArrayResultSet to 'this'.
        // The parent connection will be 'this' S42Array's parent connection. (Thus setting it as well)
        return new S42ArrayResultSet(this, resultSet, getLogger());
    }

    /**
     * Overridden only to widen access to the package, so S42ArrayResultSet can reach the
     * connection through its parent array.
     */
    @Override
    protected IConnection getParentConnection()
    {
        return super.getParentConnection();
    }
}
