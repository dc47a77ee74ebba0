package com.amazon.jdbc.common;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.core.impl.DSIEnvironment;
import com.amazon.dsi.core.impl.DSILogger;
import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.dsi.utilities.DSIPropertyKey;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.core.DSDriver;
import com.amazon.jdbc.exceptions.CommonJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * What the driver and the data sources share to open a connection: a URL
 * "jdbc:subprotocol:subname" whose settings, with those given, open a DSI connection of the
 * driver's one environment, which the object factory wraps.
 */
public abstract class BaseConnectionFactory
{
    /** Makes the exceptions of the CommonJDBCMessageKey messages. */
    public static final ExceptionBuilder s_Messages = DSDriver.s_CommonMessages;

    /** The settings of the user name and password the DSI connection reads. */
    protected static final String UID = "UID";

    protected static final String PWD = "PWD";

    private static final String JDBC_MESSAGES = "com.amazon.exceptions.messages";

    private static final String URL_PREFIX = "jdbc:";

    /** The environment of each kind of driver or data source, made once. */
    private static final Map<Class<?>, IEnvironment> s_environments = new HashMap<>();

    protected abstract boolean acceptsSubProtocol(String subProtocol);

    /**
     * Reads the settings of the sub-name into properties.
     *
     * @return False when the sub-name cannot be read.
     */
    protected abstract boolean parseSubName(String subName, Properties properties);

    protected abstract JDBCObjectFactory createJDBCObjectFactory();

    /**
     * @return The sub-protocol of the URLs, or null when several are accepted.
     */
    public abstract String getSubProtocol();

    /**
     * Makes the DSI driver; called once for each kind of driver or data source.
     */
    protected abstract DSIDriver createDSIDriver() throws ErrorException;

    /**
     * @return The sub-name of a URL whose sub-protocol is accepted, else null.
     */
    protected String getSubName(String url)
    {
        if (null == url || !url.startsWith(URL_PREFIX))
        {
            return null;
        }
        // The search starts after "jdbc:", so the sub-protocol lies between the first two colons.
        // For example, "jdbc:x:rest" gives sub-protocol "x" and sub-name "rest". With no second
        // colon the URL is not accepted.
        int end = url.indexOf(':', URL_PREFIX.length());
        return (0 > end || !acceptsSubProtocol(url.substring(URL_PREFIX.length(), end)))
            ? null
            : url.substring(end + 1);
    }

    /**
     * Opens a connection with the settings of the sub-name over those given, "user" and
     * "password" standing for UID and PWD. The LogLevel and LogPath settings set the driver's log.
     *
     * @param url The URL, kept by the connection; null when there is none.
     * @param subName The URL's sub-name; null for a URL that is not accepted.
     */
    protected SConnection openConnection(String url, String subName, Properties info) throws SQLException
    {
        // Until the environment exists there is no message source. Errors in getEnvironment are
        // converted without one.
        SWarningListener listener = new SWarningListener(null, null);
        ILogger log = null;
        try
        {
            IEnvironment environment = getEnvironment();
            log = environment.getLog();
            listener = new SWarningListener(environment.getMessageSource(), null);
            // Copied so the caller's info is never changed. stringPropertyNames also includes
            // info's defaults.
            Properties settings = new Properties();
            if (null != info)
            {
                for (String name : info.stringPropertyNames())
                {
                    settings.setProperty(name, info.getProperty(name));
                }
            }
            // Parsed after the copy, so the sub-name's settings go over those given.
            if (null == subName || !parseSubName(subName, settings))
            {
                throw s_Messages.createGeneralException(CommonJDBCMessageKey.INVALID_URL, String.valueOf(url));
            }
            // Run after parsing, so "user" and "password" from the URL or info fill UID and PWD
            // only when those are not set in any case.
            rename(settings, "user", UID);
            rename(settings, "password", PWD);
            // The level is set before the entrance is logged, so that line follows the new level.
            // The log belongs to the shared environment, so every connection of this kind is
            // affected.
            setLog(log, settings);
            LogUtilities.logFunctionEntrance(log);

            IConnection connection = environment.createConnection();
            // Replaced so that later warnings and errors use the connection's messages and locale.
            listener = new SWarningListener(connection.getMessageSource(), connection.getLocale());
            connection.registerWarningListener(listener);
            connection.connect(settings);
            JDBCObjectFactory factory = createJDBCObjectFactory();
            SConnection result = factory.createConnection(connection, url);
            // getPooledConnection reads this to make the pooled connection.
            result.m_objectFactory = factory;
            return result;
        }
        catch (Exception e)
        {
            // An SQLException from the factory passes through as it is. Everything else is
            // converted with the latest listener.
            throw ExceptionConverter.getInstance().toSQLException(e, listener, log);
        }
    }

    /**
     * @return The DSI driver of this kind of driver or data source.
     */
    protected DSIDriver getDSIDriver() throws ErrorException
    {
        // The environment must be the one made by DSIDriver.createEnvironment, a DSIEnvironment,
        // or the cast fails.
        return ((DSIEnvironment) getEnvironment()).getDriver();
    }

    /**
     * @return The value of the setting, whatever the case of its name; null when not set.
     */
    static String getSetting(Properties settings, String key)
    {
        // If several names differ only in case, which one is returned depends on the set's
        // iteration order and is not fixed.
        for (String name : settings.stringPropertyNames())
        {
            if (name.equalsIgnoreCase(key))
            {
                return settings.getProperty(name);
            }
        }
        return null;
    }

    /**
     * Makes the driver and its environment on first use; the driver's message source gets the
     * JDBC layer's messages.
     */
    private IEnvironment getEnvironment() throws ErrorException
    {
        // Creating under the lock makes concurrent first calls share one driver. If
        // createDSIDriver throws, nothing is stored and the next call tries again.
        synchronized (s_environments)
        {
            IEnvironment environment = s_environments.get(getClass());
            if (null == environment)
            {
                DSIDriver driver = createDSIDriver();
                // The messages are registered before the environment is made.
                driver.getMessageSource().registerMessages(JDBC_MESSAGES, ExceptionConverter.COMPONENT_ID, null);
                driver.getMessageSource().registerMessages(
                    DSDriver.COMMON_MESSAGES, DSDriver.COMMON_COMPONENT_ID, null);
                environment = driver.createEnvironment();
                s_environments.put(getClass(), environment);
            }
            return environment;
        }
    }

    /**
     * Gives the value of a setting to the other name, unless that one is set.
     */
    private static void rename(Properties settings, String from, String to)
    {
        String value = getSetting(settings, from);
        // A setting already under the target name wins. For example, "user=a" with "UID=b" keeps
        // b. The source name stays in the settings.
        if (null != value && null == getSetting(settings, to))
        {
            settings.setProperty(to, value);
        }
    }

    private static void setLog(ILogger log, Properties settings)
    {
        String level = getSetting(settings, DSIPropertyKey.LOG_LEVEL);
        if (null != level)
        {
            log.setLogLevel(DSILogger.toLogLevel(level));
        }
        String path = getSetting(settings, DSIPropertyKey.LOG_PATH);
        // Only a DSILogger takes a path. Other loggers ignore LogPath.
        if (null != path && log instanceof DSILogger)
        {
            ((DSILogger) log).setLogPath(path);
        }
    }
}
