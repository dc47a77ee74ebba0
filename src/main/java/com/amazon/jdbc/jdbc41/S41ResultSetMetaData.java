package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.jdbc.common.SResultSetMetaData;
import com.amazon.jdbc.common.utilities.WrapperUtilities;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;

import java.sql.SQLException;
import java.util.List;

/**
 * SResultSetMetaData implementation that adds JDBC4.1 functionality.
 */
public class S41ResultSetMetaData extends SResultSetMetaData
{
    /**
     * Constructor for S41ResultSetMetaData
     *
     * @param columns          Columns from a result
     * @param logger           The logger object
     * @param warningListener  WarningListener object
     */
    public S41ResultSetMetaData(
        List<? extends IColumn> columns,
        ILogger logger,
        IWarningListener warningListener)
    {
        // Only forwards to the base class; this type exists so that JDBC 4.1 callers get the
        // Wrapper methods below on a 4.1-level object.
        super(columns, logger, warningListener);
    }

    //////////////////////////////////////////////////////////////////////////
    // java.sql.Wrapper interface methods
    //////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isWrapperFor(final Class<?> iface) throws SQLException
    {
        // Delegates so every driver object answers isWrapperFor by the same shared rule instead of
        // a local class check.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    /**
     * Unwrap failures come from the shared utility, so this class adds no casting or error logic
     * of its own.
     */
    @Override
    public <T> T unwrap(final Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }
}
