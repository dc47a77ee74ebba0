/*
 * Environment that returns a new PGJDBCConnection on each createConnection call and logs the
 * entry. Its close override only logs and does not call the superclass.
 */
package com.amazon.redshift.core.jdbc42;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.redshift.core.PGJDBCConnection;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.core.PGJDBCEnvironment;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

/**
 * Redshift JDBC42 environment that creates {@link PGJDBCConnection} objects.
 */
public class PGJDBC42Environment extends PGJDBCEnvironment
{

    public PGJDBC42Environment(PGJDBCDriver driver) throws ErrorException {
        super(driver);
    }

    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(getLog());
    }

    @Override
    public IConnection createConnection() throws ErrorException {
      LogUtilities.logFunctionEntrance(getLog());
	  return new PGJDBCConnection(this);
    }
}
