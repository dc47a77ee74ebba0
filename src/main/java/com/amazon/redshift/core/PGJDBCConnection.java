/*
 * Drives one server session through a PGClient. connect renames and copies the settings, sets up
 * logging, builds the client and seeds the connection properties. Statements made here share the
 * client and the transaction lock. The connection runs its own SQL (savepoints, session settings,
 * COMMIT/ROLLBACK, metadata lookups) through the private query helper. That helper holds the lock
 * and, for session statements, forces auto-commit on and then restores it. setProperty turns
 * schema, isolation and read-only changes into server commands before storing them. The metadata
 * properties are filled once, on request, from constant tables and two PGInfo queries.
 */
package com.amazon.redshift.core;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.core.impl.DSILogger;
import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.exceptions.UtilsException;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.jdbc.core.DSCommonConnection;
import com.amazon.redshift.PGInfo;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGClient;
import com.amazon.redshift.client.PGConnectionSettings;
import com.amazon.redshift.dataengine.PGJDBCStoredProcedureHelper;
import com.amazon.redshift.dataengine.PGResultSet;
import com.amazon.support.ILogger;
import com.amazon.support.LogLevel;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A session with the server through a PGClient: its transactions, its state as connection
 * properties, the statements and the log of the connection.
 */
public class PGJDBCConnection extends DSCommonConnection
{
    /**
     * Keys of the connection properties that connect seeds and that getProperty or setProperty
     * handle specially.
     */
    private static final int CATALOG = 201;

    private static final int SCHEMA = 202;

    private static final int TRANSACTION_ISOLATION = 203;

    private static final int READ_ONLY = 204;

    private static final int NETWORK_TIMEOUT = 205;

    /** Statement property of the fetch size. */
    private static final int FETCH_SIZE = 6;

    /**
     * Combined with the connection count, this gives each connection its own log; the third
     * connection gets PGLogger(LOG_PREFIX, 3).
     */
    private static final String LOG_PREFIX = "JDBC_connection_";

    /** The metadata properties that do not come from the server, as key, value pairs. */
    private static final Object[] s_metadataProperties = {
        100, "Y", 101, "Y", 102, 3, 103, 1, 104, 16285693, 105, ".", 106, "database", 107, 0, 108, "Y",
        109, 0, 110, "Y", 111, 2, 112, 1, 113, 1, 116, Connection.TRANSACTION_READ_COMMITTED, 117, "Y",
        118, 0, 119, 3, 120, 2, 121, "\"", 122, "Y",
        123, "ANALYSE,ANALYZE,CONCURRENTLY,FREEZE,ILIKE,ISNULL,LIMIT,NOTNULL,OFFSET,PLACING,RETURNING,VARIADIC,VERBOSE",
        124, "Y", 125, 0, 126, 0, 129, 32, 133, 0, 135, 2097151, 136, "Y", 137, 0, 139, 63, 141, 0, 142, "N",
        143, 0, 144, 0, 146, 0, 148, "Y", 149, "Y", 150, "Y", 151, 0, 152, 16646143, 153, 1, 154, "Y", 155, 15,
        156, 4, 157, "procedure", 158, "Y", 159, 3, 160, "schema", 161, 31, 162, "\\", 163, "", 164, 1, 165, 31,
        166, 7, 167, 2, 168, 15, 169, 3, 171, "Y"};

    /**
     * The properties of the rows of PGInfo.PG_CONNECTION_PROPERTY_QUERY, in the order the server
     * keeps them (sizing ids 97, 99, 100, 101, 34, 30, 31, 10005, 32, 35, 107); 0 for none.
     */
    private static final int[] s_sizingProperties = {128, 130, 131, 132, 140, 127, 134, 0, 138, 145, 147};

    /**
     * incrementAndGet keeps the numbers unique across threads; the first connection gets 1.
     */
    private static final AtomicInteger s_connectionCount = new AtomicInteger();

    private final PGLogger m_log;

    /**
     * Shared with statements through getTransactionLock; query holds it for each statement it
     * runs.
     */
    private final Lock m_transactionLock = new ReentrantLock();

    /**
     * Null until connect; createStatement, setDefaultProperties and query need it or the client.
     */
    private PGConnectionSettings m_settings;

    private PGClient m_client;

    private PGJDBCStoredProcedureHelper m_spHelper;

    /** The server's version() text, read when first needed. */
    private String m_serverVersion;

    /**
     * Set only after setDefaultProperties completes, so a failed attempt can be retried.
     */
    private boolean m_hasDefaultProperties;

    public PGJDBCConnection(PGJDBCEnvironment environment) throws ErrorException
    {
        super(environment);
        m_log = new PGLogger(LOG_PREFIX, s_connectionCount.incrementAndGet());
    }

    /**
     * Renames the settings as PGJDBCPropertyKey asks, sets the log from them and logs in.
     */
    @Override
    public void connect(Properties settings) throws ErrorException
    {
        // A setting is renamed when the map names it; otherwise it keeps its name.
        Map<String, String> renames = PGJDBCPropertyKey.getKeysToBeRenammed();
        Properties props = new Properties();
        // Case-insensitive, so the log and read-only settings are found under any spelling; props
        // keeps the exact keys for PGConnectionSettings.
        Map<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        for (String name : settings.stringPropertyNames())
        {
            String key = renames.getOrDefault(name, name);
            props.setProperty(key, settings.getProperty(name));
            values.put(key, settings.getProperty(name));
        }
        // The log is set before the entrance is logged, so the entrance already uses the level
        // from the settings.
        setLog(values);
        LogUtilities.logFunctionEntrance(m_log);

        m_settings = new PGConnectionSettings(props);
        m_client = new PGClient(m_settings, m_log, getWarningListener());
        // super.setProperty stores these seeds without sending SET commands; the override would
        // also drop CATALOG entirely.
        super.setProperty(CATALOG, variant(Variant.TYPE_STRING, m_settings.m_database));
        super.setProperty(TRANSACTION_ISOLATION, variant(Variant.TYPE_INT32, Connection.TRANSACTION_READ_COMMITTED));
        super.setProperty(READ_ONLY, variant(Variant.TYPE_CHAR, 'N'));
        super.setProperty(NETWORK_TIMEOUT, variant(Variant.TYPE_INT32, m_settings.m_socketTimeoutMS));
        // This goes through the overriding setProperty, so the session is set READ ONLY on the
        // server as well as storing 'Y'.
        if (Boolean.parseBoolean(values.get(PGJDBCPropertyKey.READONLY)))
        {
            setProperty(READ_ONLY, variant(Variant.TYPE_CHAR, 'Y'));
        }
        String connected = "Connected to " + m_settings.m_host + ":" + m_settings.m_port;
        LogUtilities.logInfo(connected, m_log);
        LogUtilities.logInfo(connected, getParentEnvironment().getLog());
    }

    @Override
    public void disconnect() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        // Before connect there is no client, and nothing happens.
        if (null != m_client)
        {
            m_client.close();
        }
    }

    @Override
    public boolean isAlive()
    {
        return null != m_client && !m_client.isClosed();
    }

    @Override
    public IStatement createStatement() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        // Each statement shares this connection's client and socket timeout; its fetch size comes
        // from the rows-per-block setting.
        PGJDBCStatement statement = new PGJDBCStatement(this, m_client, m_settings.m_socketTimeoutMS);
        statement.setProperty(FETCH_SIZE, variant(Variant.TYPE_UINT32, (long) m_settings.m_rowsPerBlock));
        return statement;
    }

    /**
     * @param typeName The element type, as the server (int4, text...) or JDBC (INTEGER...) names it.
     */
    @Override
    public IArray createArray(String typeName, Object[] elements) throws ErrorException
    {
        // VARCHAR stays when the name matches neither a JDBCType name nor its server name; the
        // first match in JDBCType order wins.
        int type = Types.VARCHAR;
        for (JDBCType jdbcType : JDBCType.values())
        {
            if (typeName.equalsIgnoreCase(jdbcType.getName()) || typeName.equalsIgnoreCase(
                PGDataTypeUtilities.sqlTypeToString(jdbcType.getVendorTypeNumber().shortValue())))
            {
                type = jdbcType.getVendorTypeNumber();
                break;
            }
        }
        // The elements are written as array text and parsed again, so created arrays are read
        // through the same path as arrays from the server.
        return new PGArray(toArrayText(elements), type, typeName);
    }

    @Override
    public ILogger getConnectionLog()
    {
        return m_log;
    }

    public PGClient getPostgresqlClient()
    {
        return m_client;
    }

    public PGConnectionSettings getConnectionSettings()
    {
        return m_settings;
    }

    /**
     * Made on first use, once the JDBC connection has registered its warning listener.
     */
    public synchronized PGJDBCStoredProcedureHelper getSpHelper()
    {
        if (null == m_spHelper)
        {
            // The method is synchronized, so concurrent first calls still make only one helper.
            m_spHelper = new PGJDBCStoredProcedureHelper(this);
        }
        return m_spHelper;
    }

    /**
     * Held while a statement runs, so that the statements of the connection do not interleave.
     */
    public Lock getTransactionLock()
    {
        return m_transactionLock;
    }

    /**
     * @return This connection, told of the BEGIN, COMMIT and ROLLBACK the statements run.
     */
    public PGJDBCConnection getTransactionStateListener()
    {
        return this;
    }

    public void notifyBeginTransaction()
    {
        LogUtilities.logDebug("A statement began a transaction", m_log);
    }

    public void notifyCommit()
    {
        LogUtilities.logDebug("A statement committed the transaction", m_log);
    }

    public void notifyRollback()
    {
        LogUtilities.logDebug("A statement rolled the transaction back", m_log);
    }

    /**
     * Sets the connection properties DatabaseMetaData reads: the server's product name, version
     * and sizes from the PGInfo queries, the others as the server's SQL dialect has them.
     */
    public synchronized void setDefaultProperties() throws ErrorException
    {
        // Runs once per connection; the flag is checked under the same monitor that sets it.
        LogUtilities.logFunctionEntrance(m_log);
        if (m_hasDefaultProperties)
        {
            return;
        }
        // Even indexes hold keys and odd ones their values; a String value becomes a STRING
        // variant and anything else an INT32.
        for (int i = 0; i < s_metadataProperties.length; i += 2)
        {
            Object value = s_metadataProperties[i + 1];
            setProperty((Integer) s_metadataProperties[i],
                variant((value instanceof String) ? Variant.TYPE_STRING : Variant.TYPE_INT32, value));
        }
        setProperty(170, variant(Variant.TYPE_STRING, m_settings.m_user));
        List<String[]> product = query(PGInfo.PG_PRODUCT_PROPERTY_QUERY, true);
        // At most two rows are read; row i fills property 114 + i from column 0. m_serverVersion
        // keeps column 1 of the last row read, so isRedshiftServer then needs no query.
        for (int i = 0; i < product.size() && i < 2; i++)
        {
            setProperty(114 + i, variant(Variant.TYPE_STRING, product.get(i)[0]));
            m_serverVersion = product.get(i)[1];
        }
        List<String[]> sizes = query(PGInfo.PG_CONNECTION_PROPERTY_QUERY, true);
        for (int i = 0; i < sizes.size() && i < s_sizingProperties.length; i++)
        {
            // Entries of 0 and NULL values are skipped; other values must be integer text for
            // Integer.valueOf.
            if (0 != s_sizingProperties[i] && null != sizes.get(i)[0])
            {
                setProperty(s_sizingProperties[i], variant(Variant.TYPE_INT32, Integer.valueOf(sizes.get(i)[0])));
            }
        }
        m_hasDefaultProperties = true;
    }

    /**
     * @return True when the server's version() names the warehouse (the sub-protocol's name), false
     *         for a plain PostgreSQL server.
     */
    public synchronized boolean isRedshiftServer() throws ErrorException
    {
        if (null == m_serverVersion)
        {
            // Read here only when setDefaultProperties has not cached it.
            m_serverVersion = query("SELECT version()", true).get(0)[0];
        }
        // Locale.ROOT keeps the lowercasing independent of the default locale, for instance of
        // Turkish dotless-i rules.
        return m_serverVersion.toLowerCase(Locale.ROOT).contains(PGInfo.PG_SUBPROTOCOL_NAMES[1]);
    }

    /**
     * With auto-commit off the client sends BEGIN before the next statement run outside a
     * transaction.
     */
    @Override
    public void beginTransaction() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        // Only the client's auto-commit flag changes; no statement is sent here.
        m_client.setConnectionAutoCommit(false);
    }

    @Override
    public void commit() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        endTransaction("COMMIT");
    }

    @Override
    public void rollback() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        endTransaction("ROLLBACK");
    }

    @Override
    public void createSavepoint(String savepointName) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, savepointName);
        // The name is double-quoted so it is taken literally; false runs it under the connection's
        // auto-commit, so a BEGIN may come before it.
        query("SAVEPOINT " + quote(savepointName), false);
    }

    @Override
    public void releaseSavepoint(String savepointName) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, savepointName);
        query("RELEASE SAVEPOINT " + quote(savepointName), false);
    }

    @Override
    public void rollback(String savepointName) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, savepointName);
        query("ROLLBACK TO SAVEPOINT " + quote(savepointName), false);
    }

    /**
     * The schema is read from the server.
     */
    @Override
    public Variant getProperty(int key) throws ErrorException
    {
        if (SCHEMA == key)
        {
            // Read from the server on every call; a NULL schema is returned as an empty string.
            String schema = query("SELECT current_schema()", true).get(0)[0];
            return variant(Variant.TYPE_STRING, (null == schema) ? "" : schema);
        }
        return super.getProperty(key);
    }

    /**
     * Sets the schema, isolation level and read only state of the session on the server; the
     * catalog stays the connection's database.
     */
    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        switch (key)
        {
            case CATALOG:
                // Ignored, so the catalog keeps the database that connect stored.
                return;
            case SCHEMA:
                // Quoting sets search_path to exactly one schema; returning here means SCHEMA is
                // never stored, which getProperty relies on.
                query("SET search_path TO " + quote(value.getString()), true);
                return;
            case TRANSACTION_ISOLATION:
                query("SET SESSION CHARACTERISTICS AS TRANSACTION ISOLATION LEVEL "
                    + isolationLevel(getInt(value)), true);
                break;
            case READ_ONLY:
                query("SET SESSION CHARACTERISTICS AS TRANSACTION READ "
                    + ("Y".equals(value.getString()) ? "ONLY" : "WRITE"), true);
                break;
            default:
                break;
        }
        // Isolation and read-only are stored only after the server accepted them; a failing query
        // throws before this line.
        super.setProperty(key, value);
    }

    /**
     * ApplicationName is also the session's application_name, which the server shows.
     */
    @Override
    public synchronized void setClientInfoProperty(String name, String value) throws ErrorException
    {
        super.setClientInfoProperty(name, value);
        if ("ApplicationName".equals(name))
        {
            // The value goes as parameter $1 rather than into the SQL text, so quotes in it need
            // no escaping.
            query("SELECT set_config('application_name', $1, false)", true, getClientInfoProperties().get(name));
        }
    }

    /**
     * Sends COMMIT or ROLLBACK when a transaction is open.
     */
    private void endTransaction(String verb) throws ErrorException
    {
        // 'I' is the idle status of the protocol, meaning no transaction is open, so nothing is
        // sent.
        if ('I' != m_client.getTransactionStatus())
        {
            query(verb, true);
        }
    }

    /**
     * Runs one statement and reads its rows as text.
     *
     * @param isSessionStatement True to run it without the BEGIN that auto-commit off adds.
     * @param parameters The values of $1, $2...
     * @return The rows, each with one text (null for NULL) per column.
     */
    private List<String[]> query(String sql, boolean isSessionStatement, String... parameters) throws ErrorException
    {
        byte[][] values = new byte[parameters.length][];
        for (int i = 0; i < values.length; i++)
        {
            // values[i] becomes the UTF-8 bytes of parameter $(i+1).
            values[i] = PGDataTypeUtilities.toUTF8ByteArray(parameters[i]);
        }
        List<String[]> rows = new ArrayList<String[]>();
        m_transactionLock.lock();
        // The flag is read after locking, so the finally block restores exactly what the caller
        // had.
        boolean autoCommit = m_client.getConnectionAutoCommit();
        try
        {
            if (isSessionStatement)
            {
                // With auto-commit forced on, the client sends no BEGIN before this statement.
                m_client.setConnectionAutoCommit(true);
            }
            PGResultSet resultSet = new PGResultSet(
                m_client.directExecute(sql, values, getWarningListener()), m_log);
            try
            {
                int columns = resultSet.getSelectColumns().size();
                DataWrapper data = new DataWrapper();
                while (resultSet.moveToNextRow())
                {
                    String[] row = new String[columns];
                    for (int i = 0; i < columns; i++)
                    {
                        resultSet.getData(i, 0, 0, data);
                        // Every column is returned as the toString of the wrapper's object,
                        // whatever its SQL type.
                        row[i] = data.isNull() ? null : data.getObject().toString();
                    }
                    rows.add(row);
                }
            }
            finally
            {
                // Closed even when reading a row throws.
                resultSet.close();
            }
        }
        finally
        {
            // Auto-commit is restored before the lock is released, so the next holder sees the
            // caller's setting.
            m_client.setConnectionAutoCommit(autoCommit);
            m_transactionLock.unlock();
        }
        return rows;
    }

    /**
     * Applies LogLevel (or else DriverLogLevel) and LogPath to the connection's log and the
     * driver's, and DriverLogLevel (1 info, 2 or more debug, or a level name) to its protocol log.
     */
    private void setLog(Map<String, String> values)
    {
        String level = values.get(PGJDBCPropertyKey.LOG_LEVEL);
        String driverLevel = values.get(PGJDBCPropertyKey.INTERNAL_LOG_LEVEL);
        String path = values.get(PGJDBCPropertyKey.LOG_PATH);
        // The JDBC layer set the driver's log from the settings before they were renamed.
        DSILogger driverLog = (DSILogger) getParentEnvironment().getLog();
        // LogLevel wins over DriverLogLevel for both the connection's log and the driver's log.
        if (null != level || null != driverLevel)
        {
            m_log.setLogLevel(DSILogger.toLogLevel((null != level) ? level : driverLevel));
            driverLog.setLogLevel(m_log.getLogLevel());
        }
        if (null != driverLevel)
        {
            String value = driverLevel.trim();
            // A digit string maps to DEBUG for 2 or more, INFO for 1 and OFF for 0; " 3 " trims to
            // "3" and gives DEBUG. Any other text is read as a level name.
            m_log.setExternalLogLevel(!value.matches("\\d+") ? DSILogger.toLogLevel(value)
                : (2 <= Integer.parseInt(value)) ? LogLevel.DEBUG : ("1".equals(value) ? LogLevel.INFO : LogLevel.OFF));
        }
        if (null != path)
        {
            m_log.setLogPath(path);
            driverLog.setLogPath(path);
        }
    }

    private static String quote(String identifier)
    {
        // Embedded quotes are doubled: a"b becomes "a""b".
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    private static String isolationLevel(int level)
    {
        // Any other level, including TRANSACTION_NONE, maps to SERIALIZABLE.
        switch (level)
        {
            case Connection.TRANSACTION_READ_UNCOMMITTED:
                return "READ UNCOMMITTED";
            case Connection.TRANSACTION_READ_COMMITTED:
                return "READ COMMITTED";
            case Connection.TRANSACTION_REPEATABLE_READ:
                return "REPEATABLE READ";
            default:
                return "SERIALIZABLE";
        }
    }

    /**
     * @return The array text of the elements, each quoted, a nested Object[] as a nested level.
     */
    private static String toArrayText(Object[] elements)
    {
        // ["a", null, ["b\"c"]] becomes {"a",NULL,{"b\"c"}}; a nested Object[] recurses into a
        // nested level.
        StringBuilder text = new StringBuilder("{");
        for (Object element : elements)
        {
            // A comma goes before every element but the first.
            if (1 < text.length())
            {
                text.append(',');
            }
            if (null == element)
            {
                text.append("NULL");
            }
            else if (element instanceof Object[])
            {
                text.append(toArrayText((Object[]) element));
            }
            else
            {
                // Backslashes are escaped before quotes, so the backslashes added for quotes are
                // not doubled.
                text.append('"').append(element.toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return text.append('}').toString();
    }

    private static int getInt(Variant value) throws ErrorException
    {
        try
        {
            // A value that is not an int is reported as PROP_VALTYPE_MISMATCH.
            return value.getInt();
        }
        catch (UtilsException e)
        {
            throw typeMismatch(e);
        }
    }

    private static Variant variant(int type, Object value) throws ErrorException
    {
        try
        {
            // A failed Variant construction is reported the same way, as PROP_VALTYPE_MISMATCH.
            return new Variant(type, value);
        }
        catch (UtilsException e)
        {
            throw typeMismatch(e);
        }
    }

    private static ErrorException typeMismatch(UtilsException cause)
    {
        return DSIDriver.s_DSIMessages.createGeneralException(
            DSIMessageKey.PROP_VALTYPE_MISMATCH.name(), cause, ExceptionType.DEFAULT);
    }
}
