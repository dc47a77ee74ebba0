/*
 * Makes data sources built on this class create their JDBC objects through the JDBC 4.2 factory,
 * by overriding the factory hook.
 */
package com.amazon.jdbc.jdbc42;

import com.amazon.jdbc.common.JDBCObjectFactory;
import com.amazon.jdbc.jdbc41.JDBC41AbstractDataSource;

public abstract class  JDBC42AbstractDataSource extends JDBC41AbstractDataSource
{
    /**
     * {@inheritDoc}
     */
    @Override
    protected JDBCObjectFactory createJDBCObjectFactory()
    {
        return new JDBC42ObjectFactory();
    }
}
