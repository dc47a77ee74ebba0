package com.amazon.jdbc.jdbc42;

import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.BaseConnectionFactory;
import com.amazon.jdbc.common.SDatabaseMetaData;
import com.amazon.jdbc.common.SWarningListener;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The JDBC 4.2 driver: it takes the URLs "jdbc:subprotocol:subname" of the sub-protocols it
 * accepts and opens their connections through its DSI driver.
 */
public abstract class JDBC42AbstractDriver extends BaseConnectionFactory implements Driver
{
    /** The driver property holding the version "major.minor.hotfix.build". */
    private static final int DRIVER_VERSION = 5;

    @Override
    public boolean acceptsURL(String url) throws SQLException
    {
        // A URL is accepted exactly when getSubName parses it.
        return null != getSubName(url);
    }

    /**
     * @return The connection, or null when the URL is not one of this driver's.
     */
    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        String subName = getSubName(url);
        // Returning null for another driver's URL lets DriverManager try the next driver.
        return (null == subName) ? null : openConnection(url, subName, info);
    }

    /**
     * @return The user name and password settings, required, with their values in the URL or
     *         info.
     */
    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException
    {
        Properties settings = new Properties();
        if (null != info)
        {
            // A copy, so parsing the URL never changes the caller's info.
            settings.putAll(info);
        }
        String subName = getSubName(url);
        if (null != subName)
        {
            parseSubName(subName, settings);
        }
        // UID falls back to "user" and PWD to "password". A value is null when neither is set.
        DriverPropertyInfo[] properties = {
            new DriverPropertyInfo(UID, settings.getProperty(UID, settings.getProperty("user"))),
            new DriverPropertyInfo(PWD, settings.getProperty(PWD, settings.getProperty("password")))};
        for (DriverPropertyInfo property : properties)
        {
            // Both are reported as required, whether or not a value was found.
            property.required = true;
        }
        return properties;
    }

    @Override
    public int getMajorVersion()
    {
        return getVersionPart(0);
    }

    @Override
    public int getMinorVersion()
    {
        return getVersionPart(1);
    }

    /**
     * @return False: the driver does not pass every JDBC compliance test.
     */
    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    /**
     * @throws SQLFeatureNotSupportedException Always: the driver writes its own logs.
     */
    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        throw (SQLFeatureNotSupportedException) ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, new SWarningListener(null, null), ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /**
     * @return The number at index in the DSI driver's version, 0 when there is none.
     */
    private int getVersionPart(int index)
    {
        try
        {
            // For example, "1.2.10.1000" gives major 1 and minor 2.
            return SDatabaseMetaData.versionPart(getDSIDriver().getProperty(DRIVER_VERSION).getString(), index);
        }
        catch (Exception e)
        {
            // No driver or no version: reported as 0.
            return 0;
        }
    }
}
