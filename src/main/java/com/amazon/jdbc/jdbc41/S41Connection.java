package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.SConnection;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.ClientInfoStatus;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Adds the client info, schema and network timeout of JDBC 4.1 to SConnection.
 */
public abstract class S41Connection extends SConnection
{
    protected S41Connection(IConnection connection, String url) throws SQLException
    {
        super(connection, url);
    }

    /**
     * @return The supported client info properties with their values.
     */
    @Override
    public Properties getClientInfo() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return call(() ->
        {
            Properties properties = new Properties();
            // A copy, so changes the caller makes do not reach the connection's map.
            properties.putAll(getConnection().getClientInfoProperties());
            return properties;
        });
    }

    /**
     * @return The property's value, or null when it is not supported.
     */
    @Override
    public String getClientInfo(String name) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, name);
        // An unsupported name is not in the map and gives null.
        return call(() -> getConnection().getClientInfoProperties().get(name));
    }

    /**
     * Sets every supported property to its value in properties, clearing those it lacks.
     */
    @Override
    public void setClientInfo(Properties properties) throws SQLClientInfoException
    {
        LogUtilities.logFunctionEntrance(m_logger, properties);
        // A closed connection throws SQLClientInfoException, as both setClientInfo signatures
        // allow no other SQLException.
        checkClientInfoOpen();
        // This is the union of the supported names and the given ones. Supported names missing
        // from properties get null, which clears them. Given names that are not supported fail and
        // are reported. LinkedHashSet keeps the order and drops duplicates.
        Set<String> names = new LinkedHashSet<>(getConnection().getClientInfoProperties().keySet());
        names.addAll(properties.stringPropertyNames());
        Map<String, ClientInfoStatus> failed = new HashMap<>();
        ErrorException error = null;
        for (String name : names)
        {
            // Every name is tried, even after a failure, and the first error is carried along.
            error = setClientInfo(name, properties.getProperty(name), failed, error);
        }
        throwClientInfo(failed, error);
    }

    @Override
    public void setClientInfo(String name, String value) throws SQLClientInfoException
    {
        LogUtilities.logFunctionEntrance(m_logger, name, value);
        checkClientInfoOpen();
        Map<String, ClientInfoStatus> failed = new HashMap<>();
        throwClientInfo(failed, setClientInfo(name, value, failed, null));
    }

    /**
     * Sets the schema that unqualified names are looked up in.
     */
    @Override
    public void setSchema(String schema) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, schema);
        setString(SCHEMA, "schema", schema);
    }

    /**
     * @return The schema, or null when there is none.
     */
    @Override
    public String getSchema() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        String schema = call(() -> getConnection().getProperty(SCHEMA).getString());
        // An empty schema is reported as null.
        return schema.isEmpty() ? null : schema;
    }

    /**
     * Sets how long a read from the server may wait, 0 for ever; the executor is not needed.
     */
    @Override
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, executor, milliseconds);
        // The executor is not used, but it must not be null.
        if (null == executor)
        {
            throw invalid("executor", null);
        }
        // Zero is allowed and means no limit. Only negative values are rejected.
        if (0 > milliseconds)
        {
            throw invalid("milliseconds", milliseconds);
        }
        run(() -> getConnection().setProperty(NETWORK_TIMEOUT, new Variant(Variant.TYPE_INT32, milliseconds)));
    }

    @Override
    public int getNetworkTimeout() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return call(() -> getConnection().getProperty(NETWORK_TIMEOUT).getInt());
    }

    /**
     * Sets one property, noting a failure in failed.
     *
     * @return The first error met so far.
     */
    private ErrorException setClientInfo(
        String name, String value, Map<String, ClientInfoStatus> failed, ErrorException error)
    {
        try
        {
            getConnection().setClientInfoProperty(name, value);
            return error;
        }
        catch (ErrorException e)
        {
            // Every failure is recorded as an unknown property, whatever its cause.
            failed.put(name, ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
            // The first error becomes the cause. Later ones appear only in failed.
            return (null == error) ? e : error;
        }
    }

    private void checkClientInfoOpen() throws SQLClientInfoException
    {
        if (isClosed())
        {
            throw (SQLClientInfoException) ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, getWarningListener(), ExceptionType.CLIENT_INFO);
        }
    }

    /**
     * @throws SQLClientInfoException With the failed properties, when there is an error.
     */
    private void throwClientInfo(Map<String, ClientInfoStatus> failed, ErrorException error)
        throws SQLClientInfoException
    {
        if (null != error)
        {
            SQLException e = ExceptionConverter.getInstance().toSQLException(error, getWarningListener(), m_logger);
            // Carries the converted error's message, state and code, and the map of every property
            // that failed.
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), failed, error);
        }
    }
}
