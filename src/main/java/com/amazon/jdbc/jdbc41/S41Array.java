/*
 * Wraps a DSI array as a JDBC 4.1 array. Its result-set views are forward-only S41ForwardResultSet
 * objects that have no owning statement and are built from a slice of the DSI array.
 */
package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.jdbc.common.SArray;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * SArray implementation that adds JDBC4.1 functionality.
 */
public class S41Array extends SArray
{
    public S41Array(IArray dsiArray, IConnection parentConnection, ILogger logger, IWarningListener warningListener)
    {
        super(dsiArray, parentConnection, logger, warningListener);
    }

    /**
     * JDBC array indexes start at 1, the DSI array's at 0.
     */
    @Override
    protected ResultSet createResultSet(long index, int count) throws SQLException
    {
        // For example, index 3 with count 2 asks the DSI array for 2 elements from position 2. The
        // result set gets no statement, only this array's logger.
        return new S41ForwardResultSet(null, getDSIArray().createResultSet(index - 1, count), getLogger());
    }
}
