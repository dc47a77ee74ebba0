package com.amazon.jdbc.jdbc42;

import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.jdbc41.S41DatabaseMetaData;
import com.amazon.support.ILogger;

import java.sql.SQLException;

/**
 * DatabaseMetaData of JDBC 4.2.
 */
public class S42DatabaseMetaData extends S41DatabaseMetaData
{
    /**
     * @param connection The connection this object describes.
     */
    public S42DatabaseMetaData(SConnection connection, ILogger logger) throws SQLException
    {
        super(connection, logger);
    }

    @Override
    public int getJDBCMinorVersion() throws SQLException
    {
        // Checked first, so a closed connection throws instead of returning 2.
        checkParentConnection();
        return 2;
    }

    /**
     * Callable statements return REF_CURSOR output parameters as result sets.
     */
    @Override
    public boolean supportsRefCursors() throws SQLException
    {
        // Answers true without checking the connection.
        return true;
    }
}
