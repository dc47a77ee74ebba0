/*
 * Registers an instance with DriverManager when the class loads, so loading the class is enough to
 * make the driver usable. For each URL, PGCoreUtils splits the sub-name into connection
 * properties, and a PGJDBCDriver is built as the data engine behind the JDBC layer.
 */
package com.amazon.redshift;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.redshift.core.PGCoreUtils;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.core.jdbc42.PGJDBC42Driver;
import com.amazon.support.exceptions.ErrorException;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The JDBC driver DriverManager loads: it takes the URLs of both sub-protocols.
 */
public class Driver extends PGJDBC42Driver
{
    static
    {
        try
        {
            DriverManager.registerDriver(new Driver());
        }
        catch (SQLException e)
        {
            // If registration fails, class initialisation fails too, so the class cannot end up
            // loaded while no instance is registered.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    protected DSIDriver createDSIDriver() throws ErrorException
    {
        return new PGJDBCDriver();
    }

    @Override
    protected boolean parseSubName(String name, Properties properties)
    {
        return PGCoreUtils.parseSubName(name, properties, m_isUsingOpenSourceSubProtocol);
    }
}
