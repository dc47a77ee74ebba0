package com.amazon.jdbc.jdbc41;

import com.amazon.jdbc.common.JDBCObjectFactory;

/**
 * Base of the factories of JDBC 4.1 and later objects.
 */
public abstract class JDBC41ObjectFactory extends JDBCObjectFactory
{
}
