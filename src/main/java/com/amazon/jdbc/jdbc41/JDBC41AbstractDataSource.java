package com.amazon.jdbc.jdbc41;

import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.AbstractDataSource;
import com.amazon.jdbc.common.SWarningListener;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

/**
 * Adds the parent logger of JDBC 4.1 to the data source.
 */
public abstract class JDBC41AbstractDataSource extends AbstractDataSource
{
    /**
     * @throws SQLFeatureNotSupportedException Always: the driver writes its own logs.
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        // The cast relies on FEATURE_NOT_IMPLEMENTED turning into a
        // SQLFeatureNotSupportedException. Another type would end in a ClassCastException instead.
        throw (SQLFeatureNotSupportedException) ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, new SWarningListener(null, null), ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }
}
