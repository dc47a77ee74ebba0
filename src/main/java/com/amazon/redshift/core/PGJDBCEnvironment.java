package com.amazon.redshift.core;

import com.amazon.dsi.core.impl.DSIEnvironment;
import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

/**
 * Environment of the Redshift JDBC driver.
 */
public class PGJDBCEnvironment extends DSIEnvironment
{
	/**
	 * Creates a new instance of the environment.
	 * 
	 * @param driver
	 *            Parent driver.
	 * @throws ErrorException
	 *             Thrown if there is an error creating this environment.
	 */
	public PGJDBCEnvironment(PGJDBCDriver driver) throws ErrorException
	{
		super(driver);

		// Entry is logged through the driver's log, with the driver passed as argument.
		LogUtilities.logFunctionEntrance(driver.getDriverLog(), driver);
	}

	/*
	 * @see com.amazon.dsi.core.interfaces.IEnvironment#close()
	 */
	@Override
	public void close()
	{
		// Log that we're closing.
		LogUtilities.logFunctionEntrance(getLog());
	}

	/*
	 * @see com.amazon.dsi.core.impl.DSIEnvironment#createConnection()
	 */
	@Override
	public IConnection createConnection() throws ErrorException
	{
		// Log that we're creating a connection.
		LogUtilities.logFunctionEntrance(getLog());

		// Each call returns a new connection whose parent is this environment.
		return new PGJDBCConnection(this);
	}
}
