package com.amazon.redshift.client;

import com.amazon.jdbc.common.CustomNetworkHooksSettings;
import com.amazon.redshift.core.BrandingPreferences;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.core.PGJDBCPropertyKey;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.exceptions.ErrorException;

import java.sql.DriverManager;
import java.util.Properties;

/**
 * The connection settings the client uses, read from the connection properties (names are
 * matched whatever their case).
 */
public class PGConnectionSettings
{
    /** sslmode values. */
    private static final String SSL_MODE_DISABLE = "disable";
    private static final String SSL_MODE_ALLOW = "allow";
    private static final String SSL_MODE_PREFER = "prefer";

    public final String m_host;
    public final int m_port;
    /** The database, from the ConnSchema key; the user name when not set. */
    public final String m_database;
    /** From UID, else user. */
    public final String m_user;
    /** From PWD, else password. */
    public final String m_password;
    /** The Startup plugin name, "" when not set. */
    public final String m_pluginName;

    /**
     * disable, allow, prefer, require, verify-ca or verify-full; from sslmode, else verify-ca when
     * ssl is true, else disable.
     */
    public final String m_sslMode;
    /** Class name of an SSLContext or a TrustManager (public no-argument constructor) for TLS. */
    public final String m_sslFactory;
    public final String m_sslTrustStorePath;
    public final String m_sslTrustStorePwd;
    public final String m_sslKeyStore;
    public final String m_sslKeyStorePwd;
    /** A PEM or DER certificate file trusted as the server's root. */
    public final String m_sslRootCert;

    /** 0 means no limit. */
    public final int m_loginTimeoutMS;
    /** 0 means no limit. */
    public final int m_socketTimeoutMS;
    /** Idle minutes before the reader sends a keep-alive; 0 when tcpKeepAlive is false. */
    public final int m_tcpKeepAliveMinutes;

    /** Rows held in memory per result while the reader waits for the consumer; 0 holds all. */
    public final int m_rowsPerBlock;
    /** Lowest notice level posted as a warning (FilterUtilities levels). */
    public final int m_filterLevel;
    public final boolean m_disableIsValid;

    public final CustomNetworkHooksSettings m_customNetworkHooksSettings;

    public PGConnectionSettings(Properties props) throws ErrorException
    {
        m_host = get(props, PGJDBCPropertyKey.HOST_KEY, "localhost");
        m_port = getInt(props, PGJDBCPropertyKey.PORT_KEY, 5432);
        // UID wins over user. The inner lookup runs even when UID is set.
        m_user = get(props, "UID", get(props, "user", ""));
        m_password = get(props, "PWD", get(props, "password", ""));
        // Must come after m_user, which is its default.
        m_database = get(props, PGJDBCPropertyKey.SCHEMA_KEY, m_user);
        m_pluginName = get(props, PGJDBCPropertyKey.CREDENTIALS_PROVIDER, "");
        // An explicit sslmode always wins over ssl. It is lowercased so "Require" matches the
        // constants. Boolean.parseBoolean turns ssl on only for "true" in any case.
        m_sslMode = get(props, PGJDBCPropertyKey.SSL_MODE,
            Boolean.parseBoolean(get(props, PGJDBCPropertyKey.SSL, "false"))
                ? PGJDBCPropertyKey.SSL_MODE_VERIFY_CA : SSL_MODE_DISABLE).toLowerCase();
        m_sslFactory = get(props, PGJDBCPropertyKey.SSL_FACTORY, null);
        m_sslTrustStorePath = get(props, PGJDBCPropertyKey.SSL_TRUSTSTORE_PATH_KEY, null);
        m_sslTrustStorePwd = get(props, PGJDBCPropertyKey.SSL_TRUSTSTORE_PWD_KEY.trim(), null);
        m_sslKeyStore = get(props, PGJDBCPropertyKey.SSL_KEYSTORE_KEY, null);
        m_sslKeyStorePwd = get(props, PGJDBCPropertyKey.SSL_KEYSTORE_PWD_KEY, null);
        m_sslRootCert = get(props, PGJDBCPropertyKey.SSL_ROOT_CERT, null);
        // Timeouts are given in seconds and kept in ms; for example, 30 becomes 30000.
        m_loginTimeoutMS = 1000 * getInt(props, PGJDBCPropertyKey.LOGIN_TIMEOUT_KEY, DriverManager.getLoginTimeout());
        m_socketTimeoutMS = 1000 * getInt(props, PGJDBCPropertyKey.SOCKET_TIMEOUT, 0);
        // Keep-alive stays on unless tcpKeepAlive is set; any value but "true" (any case) turns it
        // off.
        m_tcpKeepAliveMinutes = Boolean.parseBoolean(get(props, PGJDBCPropertyKey.TCP_KEEP_ALIVE, "true"))
            ? getInt(props, PGJDBCPropertyKey.TCP_KEEPALIVE_MINUTES, 5) : 0;
        // The rows-per-block key wins over the blocking rows mode key, which wins over the
        // branding default.
        m_rowsPerBlock = getInt(props, PGJDBCPropertyKey.ROWS_FETCHED_PER_BLOCK_KEY,
            getInt(props, PGJDBCPropertyKey.BLOCKING_ROWS_MODE, BrandingPreferences.defaultBlockingRowsMode));
        m_filterLevel = FilterUtilities.translateLevel(get(props, PGJDBCPropertyKey.FILTER_LEVEL, "NOTICE"));
        m_disableIsValid = Boolean.parseBoolean(get(props, PGJDBCPropertyKey.DISABLE_IS_VALID_QUERY, "false"));
        m_customNetworkHooksSettings = new CustomNetworkHooksSettings(props);
    }

    /** @return True when TLS is asked for (sslmode other than disable and allow). */
    boolean isSSLRequested()
    {
        return !SSL_MODE_DISABLE.equals(m_sslMode) && !SSL_MODE_ALLOW.equals(m_sslMode);
    }

    /** @return True when the connection must not go on without TLS. */
    boolean isSSLRequired()
    {
        return isSSLRequested() && !SSL_MODE_PREFER.equals(m_sslMode);
    }

    /**
     * Names match whatever their case, including inherited defaults. When two names differ only in
     * case, set order picks the one used. The value is returned untrimmed.
     */
    private static String get(Properties props, String key, String defaultValue)
    {
        for (String name : props.stringPropertyNames())
        {
            if (name.equalsIgnoreCase(key))
            {
                return props.getProperty(name);
            }
        }
        return defaultValue;
    }

    private static int getInt(Properties props, String key, int defaultValue) throws ErrorException
    {
        String value = get(props, key, null);
        try
        {
            // A missing or blank value gives the default. Surrounding spaces are ignored; for
            // example, " 5439 " gives 5439. Any other text throws, naming the key and the raw
            // value.
            return (null == value || value.trim().isEmpty()) ? defaultValue : Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                PGJDBCMessageKey.CONN_INCORRECT_INT_PROPERTY_VALUE.name(), new String[] {key, value}, e);
        }
    }
}
