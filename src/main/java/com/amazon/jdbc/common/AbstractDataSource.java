package com.amazon.jdbc.common;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.core.impl.DSILogger;
import com.amazon.dsi.utilities.DSIPropertyKey;
import com.amazon.jdbc.common.utilities.WrapperUtilities;
import com.amazon.jdbc.exceptions.CommonJDBCMessageKey;
import com.amazon.support.LogLevel;
import com.amazon.support.exceptions.ErrorException;

import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

/**
 * A data source of plain and pooled connections, opened from its URL, or from its server name,
 * port and database, with its user, password and other settings.
 */
public abstract class AbstractDataSource extends BaseConnectionFactory implements DataSource, ConnectionPoolDataSource
{
    /** The setting of the login timeout in seconds. */
    private static final String LOGIN_TIMEOUT = "loginTimeout";

    /**
     * Static, so one driver class name serves every data source class. Volatile, so a value set by
     * initialize is seen by threads that create the driver later.
     */
    private static volatile String s_driverClassName;

    private final Properties m_customProperties = new Properties();

    private String m_url;

    private String m_serverName;

    /**
     * 0 leaves the port out of the sub-name.
     */
    private int m_portNumber;

    private String m_databaseName;

    private String m_userID;

    private String m_password;

    /**
     * 0 or a negative value passes no login timeout to the connection.
     */
    private int m_loginTimeout;

    private LogLevel m_logLevel;

    private String m_logDirectory;

    private PrintWriter m_logWriter;

    /**
     * Names the DSIDriver class the data sources connect with; it needs a public no-argument
     * constructor.
     */
    public static void initialize(String driverClassName)
    {
        s_driverClassName = driverClassName;
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        // A null user or password adds no UID or PWD. A same-named custom setting then applies.
        return getConnection(m_userID, m_password);
    }

    @Override
    public Connection getConnection(String user, String password) throws SQLException
    {
        return open(user, password);
    }

    @Override
    public PooledConnection getPooledConnection() throws SQLException
    {
        return getPooledConnection(m_userID, m_password);
    }

    @Override
    public PooledConnection getPooledConnection(String user, String password) throws SQLException
    {
        SConnection connection = open(user, password);
        // openConnection sets m_objectFactory before it returns, so the pooled connection is made
        // by the same factory as its connection.
        return connection.m_objectFactory.createPooledConnection(connection);
    }

    public String getURL()
    {
        return m_url;
    }

    /**
     * @param url The URL to connect to; when null, the server name, port and database are.
     */
    public void setURL(String url)
    {
        m_url = url;
    }

    public String getServerName()
    {
        return m_serverName;
    }

    public void setServerName(String serverName)
    {
        m_serverName = serverName;
    }

    public int getPortNumber()
    {
        return m_portNumber;
    }

    /**
     * @param portNumber The port, 0 for the default one.
     */
    public void setPortNumber(int portNumber)
    {
        m_portNumber = portNumber;
    }

    public String getDatabaseName()
    {
        return m_databaseName;
    }

    public void setDatabaseName(String databaseName)
    {
        m_databaseName = databaseName;
    }

    public String getUserID()
    {
        return m_userID;
    }

    public void setUserID(String userID)
    {
        m_userID = userID;
    }

    public String getPassword()
    {
        return m_password;
    }

    public void setPassword(String password)
    {
        m_password = password;
    }

    /**
     * @return The level of the driver's log, OFF when it is not set.
     */
    public LogLevel getLogLevel()
    {
        // When unset, no LogLevel is passed, so the driver's log keeps the level it already has.
        return (null == m_logLevel) ? LogLevel.OFF : m_logLevel;
    }

    /**
     * @param logLevel A LogLevel name or number.
     */
    public void setLogLevel(String logLevel)
    {
        m_logLevel = DSILogger.toLogLevel(logLevel);
    }

    public String getLogDirectory()
    {
        return m_logDirectory;
    }

    public void setLogDirectory(String logDirectory)
    {
        m_logDirectory = logDirectory;
    }

    /**
     * Sets another connection setting by its name.
     */
    public void setCustomProperty(String key, String value)
    {
        m_customProperties.setProperty(key, value);
    }

    public String getCustomProperty(String key)
    {
        return m_customProperties.getProperty(key);
    }

    public void removeCustomProperty(String key)
    {
        // The key matches only in its exact case.
        m_customProperties.remove(key);
    }

    @Override
    public int getLoginTimeout()
    {
        return m_loginTimeout;
    }

    /**
     * @param seconds The time a login may take, 0 for the default.
     */
    @Override
    public void setLoginTimeout(int seconds)
    {
        m_loginTimeout = seconds;
    }

    @Override
    public PrintWriter getLogWriter()
    {
        return m_logWriter;
    }

    /**
     * The writer is kept for the caller; the driver writes its logs to files.
     */
    @Override
    public void setLogWriter(PrintWriter out)
    {
        m_logWriter = out;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface)
    {
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    /**
     * @return The connection settings other than the URL's, user and password.
     */
    protected Properties getProperties()
    {
        Properties properties = new Properties();
        // Custom settings go first, so the fields below replace a custom setting of the exact same
        // name.
        properties.putAll(m_customProperties);
        if (null != m_logLevel)
        {
            properties.setProperty(DSIPropertyKey.LOG_LEVEL, m_logLevel.name());
        }
        if (null != m_logDirectory)
        {
            properties.setProperty(DSIPropertyKey.LOG_PATH, m_logDirectory);
        }
        // Only a positive timeout is passed.
        if (0 < m_loginTimeout)
        {
            properties.setProperty(LOGIN_TIMEOUT, String.valueOf(m_loginTimeout));
        }
        return properties;
    }

    /**
     * Makes the DSI driver named by initialize.
     */
    @Override
    protected DSIDriver createDSIDriver() throws ErrorException
    {
        try
        {
            // If initialize was never called, the null name makes Class.forName throw a
            // NullPointerException. It is caught below and reported as DRIVER_LOAD_ERR.
            return Class.forName(s_driverClassName).asSubclass(DSIDriver.class).getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
            // The constructor's own exception is unwrapped, so an ErrorException it throws reaches
            // the caller unchanged.
            Throwable cause = (e instanceof InvocationTargetException) ? e.getCause() : e;
            if (cause instanceof ErrorException)
            {
                throw (ErrorException) cause;
            }
            throw s_Messages.createGeneralException(
                CommonJDBCMessageKey.DRIVER_LOAD_ERR, new String[] {s_driverClassName, cause.toString()}, cause);
        }
    }

    /**
     * Opens a connection of the URL, or else of "//server:port/database".
     */
    private SConnection open(String user, String password) throws SQLException
    {
        Properties settings = getProperties();
        // The user and password given replace UID and PWD set as custom settings.
        if (null != user)
        {
            settings.setProperty(UID, user);
        }
        if (null != password)
        {
            settings.setProperty(PWD, password);
        }
        // The URL wins over the parts. For example, server "db", port 5439 and database "dev" give
        // "//db:5439/dev"; port 0 gives "//db/dev". With neither URL nor server name the sub-name
        // is null, and openConnection reports INVALID_URL.
        String subName = (null != m_url)
            ? getSubName(m_url)
            : (null == m_serverName) ? null : "//" + m_serverName + ((0 < m_portNumber) ? ":" + m_portNumber : "")
                + "/" + ((null == m_databaseName) ? "" : m_databaseName);
        return openConnection(m_url, subName, settings);
    }
}
