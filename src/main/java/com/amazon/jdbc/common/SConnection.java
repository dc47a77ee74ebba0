/*
 * Adapts a DSI connection to java.sql.Connection: each public call logs its entry, then runs its
 * body through call or run, which first refuse a closed connection and turn any exception into an
 * SQLException through ExceptionConverter. Statements are built by m_objectFactory from a fresh
 * DSI statement, given their cursor options by add and kept in a weakly held set, so close and
 * abort can close whichever are still reachable. Auto-commit mode and the savepoint list are
 * tracked in this object under its lock. Settings such as catalog, isolation and read-only mode
 * live only as DSI connection properties. m_objectFactory must be set before any statement or
 * metadata call.
 */
package com.amazon.jdbc.common;

import com.amazon.antlr4.sql.escaper.PGJDBCParse;
import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.utilities.WrapperUtilities;
import com.amazon.jdbc.core.DSDriver;
import com.amazon.jdbc.exceptions.CommonJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * java.sql.Connection over a DSI connection. Transactions and savepoints go to the DSI
 * connection's calls; the catalog, schema, isolation level, read-only mode and network timeout
 * are DSI connection properties.
 */
public abstract class SConnection implements Connection
{
    /** Connection property of the current catalog (string). */
    private static final int CATALOG = 201;

    /** Connection property of the current schema (string). */
    protected static final int SCHEMA = 202;

    /** Connection property of the transaction isolation, a Connection.TRANSACTION_ level (int). */
    private static final int TRANSACTION_ISOLATION = 203;

    /** Connection property of the read-only mode, 'Y' or 'N' (char). */
    private static final int READ_ONLY = 204;

    /** Connection property of the network timeout in milliseconds, 0 for none (int). */
    protected static final int NETWORK_TIMEOUT = 205;

    /**
     * Taken from the DSI connection in the constructor and used for every entry log, error log and
     * exception conversion here.
     */
    protected final ILogger m_logger;

    /** The factory of the statements, metadata and pooled handles; set by whoever opens this. */
    JDBCObjectFactory m_objectFactory;

    /**
     * Owned by this object: every statement made here is created from it, and release disconnects
     * it.
     */
    private final IConnection m_connection;

    /**
     * Only returned by getURL, never read for anything else.
     */
    private final String m_url;

    /**
     * Shared with the DSI connection, which reports its warnings to it; getWarnings and
     * clearWarnings read and reset it, and every SQLException built here is given it too.
     */
    private final SWarningListener m_warningListener;

    /** The statements made here, closed with the connection; closed ones may be collected. */
    private final Set<Statement> m_statements = Collections.newSetFromMap(new WeakHashMap<>());

    /** The savepoints set in the current transaction, oldest first. */
    private final List<SSavepoint> m_savepoints = new ArrayList<>();

    /**
     * Volatile so isClosed and isValid, which take no lock, see a close made under the lock on
     * another thread; once true it is never set back to false.
     */
    private volatile boolean m_isClosed;

    /**
     * Tracked here rather than read from the DSI connection; it starts true, so commit, rollback
     * and savepoints are refused until setAutoCommit(false) begins a transaction.
     */
    private boolean m_autoCommit = true;

    /**
     * Default holdability for the overloads that take none; it changes only through setHoldability
     * after checkCursor accepts the value.
     */
    private int m_holdability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    /**
     * Replaced whole by setTypeMap, which swaps null for a new empty map, so getTypeMap never
     * returns null.
     */
    private Map<String, Class<?>> m_typeMap = new HashMap<>();

    /**
     * Counts every savepoint made, named or not, and is never reset, so ids keep rising across
     * transactions; an unnamed savepoint's server name is built from its id and is not reused on
     * this connection.
     */
    private int m_savepointCount;

    /**
     * @param connection The connected DSI connection; its SWarningListener, if it has one, is kept.
     * @param url The URL the connection was opened with, or null.
     */
    protected SConnection(IConnection connection, String url) throws SQLException
    {
        m_connection = connection;
        m_url = url;
        m_logger = connection.getConnectionLog();
        // An existing SWarningListener is kept rather than replaced; any other kind of listener,
        // or none, gives way to a new one built from the connection's message source and locale.
        IWarningListener listener = connection.getWarningListener();
        m_warningListener = (listener instanceof SWarningListener)
            ? (SWarningListener) listener
            : new SWarningListener(connection.getMessageSource(), connection.getLocale());
        // Registering it makes the DSI connection report its warnings to the same listener this
        // object reads and clears.
        connection.registerWarningListener(m_warningListener);
    }

    /**
     * Returns the same object as getDSIConnection.
     */
    public IConnection getConnection()
    {
        return m_connection;
    }

    public IConnection getDSIConnection()
    {
        return m_connection;
    }

    public SWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    /**
     * @return The URL the connection was opened with, or null.
     */
    public String getURL()
    {
        return m_url;
    }

    @Override
    public Statement createStatement() throws SQLException
    {
        // Forward-only and read-only, with the connection's current holdability filled in by the
        // next overload.
        return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        return createStatement(resultSetType, resultSetConcurrency, m_holdability);
    }

    @Override
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, resultSetType, resultSetConcurrency, resultSetHoldability);
        return call(() ->
        {
            // Validated before anything is created, so refused options leave no DSI statement
            // behind.
            checkCursor(resultSetType, resultSetConcurrency, resultSetHoldability);
            // The DSI statement is made first because its fetch size property seeds the JDBC
            // statement; add then applies concurrency and holdability and registers it for
            // closing.
            IStatement statement = m_connection.createStatement();
            return add(m_objectFactory.createStatement(
                    statement, this, statement.getProperty(SStatement.FETCH_SIZE).getInt()),
                resultSetConcurrency, resultSetHoldability);
        });
    }

    @Override
    public PreparedStatement prepareStatement(String sql) throws SQLException
    {
        return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return prepareStatement(sql, resultSetType, resultSetConcurrency, m_holdability);
    }

    @Override
    public PreparedStatement prepareStatement(
        String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        return call(() ->
        {
            checkCursor(resultSetType, resultSetConcurrency, resultSetHoldability);
            // Same order as createStatement; the factory also receives the SQL text.
            IStatement statement = m_connection.createStatement();
            return add(m_objectFactory.createPreparedStatement(
                    sql, statement, this, statement.getProperty(SStatement.FETCH_SIZE).getInt()),
                resultSetConcurrency, resultSetHoldability);
        });
    }

    /**
     * Generated keys are not supported: NO_GENERATED_KEYS is the only mode taken.
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, autoGeneratedKeys);
        // RETURN_GENERATED_KEYS gives a not-supported error and any value other than
        // NO_GENERATED_KEYS an invalid-value error; for example 5 is reported as invalid, not
        // unsupported.
        if (Statement.RETURN_GENERATED_KEYS == autoGeneratedKeys)
        {
            throw unsupported();
        }
        if (Statement.NO_GENERATED_KEYS != autoGeneratedKeys)
        {
            throw invalid("autoGeneratedKeys", autoGeneratedKeys);
        }
        return prepareStatement(sql);
    }

    /**
     * Generated keys are not supported: the columns must be null or none.
     */
    @Override
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnIndexes);
        // A null array and an empty one both count as zero columns and fall through to the plain
        // prepareStatement; even one index gives a not-supported error.
        return prepareWithoutKeys(sql, (null == columnIndexes) ? 0 : columnIndexes.length);
    }

    /**
     * Generated keys are not supported: the columns must be null or none.
     */
    @Override
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, columnNames);
        return prepareWithoutKeys(sql, (null == columnNames) ? 0 : columnNames.length);
    }

    @Override
    public CallableStatement prepareCall(String sql) throws SQLException
    {
        return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    @Override
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        return prepareCall(sql, resultSetType, resultSetConcurrency, m_holdability);
    }

    @Override
    public CallableStatement prepareCall(
        String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        return call(() ->
        {
            checkCursor(resultSetType, resultSetConcurrency, resultSetHoldability);
            // Same order as createStatement, with the callable statement built by the factory from
            // the SQL.
            IStatement statement = m_connection.createStatement();
            return add(m_objectFactory.createCallableStatement(
                    sql, statement, this, statement.getProperty(SStatement.FETCH_SIZE).getInt()),
                resultSetConcurrency, resultSetHoldability);
        });
    }

    /**
     * @return The SQL with its JDBC escapes rewritten as the server's SQL.
     */
    @Override
    public String nativeSQL(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        // Parsed inside call, so a closed connection is refused before parsing and a parse failure
        // comes back as an SQLException.
        return call(() -> PGJDBCParse.apply(sql));
    }

    /**
     * Turning auto-commit off begins a transaction; turning it on commits the current one.
     */
    @Override
    public synchronized void setAutoCommit(boolean autoCommit) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, autoCommit);
        run(() ->
        {
            // Setting the current value does nothing, so repeating setAutoCommit(false) does not
            // begin a second transaction.
            if (autoCommit == m_autoCommit)
            {
                return;
            }
            if (autoCommit)
            {
                // The savepoints are cleared only after the commit succeeds; if it throws,
                // m_autoCommit stays false and the list is kept.
                m_connection.commit();
                m_savepoints.clear();
            }
            else
            {
                // Begins the transaction that commit and rollback later end and restart.
                m_connection.beginTransaction();
            }
            // Updated only after the DSI call succeeds, so a failure leaves the tracked mode
            // unchanged.
            m_autoCommit = autoCommit;
        });
    }

    @Override
    public synchronized boolean getAutoCommit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Reads the tracked flag, not a server property; call still refuses a closed connection.
        return call(() -> m_autoCommit);
    }

    /**
     * Commits the transaction and begins the next one.
     */
    @Override
    public synchronized void commit() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        run(() ->
        {
            // Refused while auto-commit is on, with "commit" filling the error message.
            checkInTransaction("commit");
            // Cleared before the commit, because the savepoints belong to the ending transaction;
            // they are dropped even if the commit then fails.
            m_savepoints.clear();
            m_connection.commit();
            // A new transaction is begun at once, so after a successful commit the connection is
            // back in a transaction as setAutoCommit(false) left it.
            m_connection.beginTransaction();
        });
    }

    /**
     * Rolls the transaction back and begins the next one.
     */
    @Override
    public synchronized void rollback() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        run(() ->
        {
            checkInTransaction("roll back");
            // Cleared before the rollback for the same reason as in commit.
            m_savepoints.clear();
            m_connection.rollback();
            m_connection.beginTransaction();
        });
    }

    @Override
    public synchronized Savepoint setSavepoint() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Unnamed: addSavepoint gives it the next id and a server name made from that id.
        return call(() -> addSavepoint(null));
    }

    @Override
    public synchronized Savepoint setSavepoint(String name) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, name);
        return call(() ->
        {
            // Null is refused here, because addSavepoint would treat it as an unnamed savepoint.
            if (null == name)
            {
                throw invalid("name", null);
            }
            return addSavepoint(name);
        });
    }

    /**
     * Rolls back to the savepoint, which stays set; the later ones are released.
     */
    @Override
    public synchronized void rollback(Savepoint savepoint) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, savepoint);
        run(() ->
        {
            checkInTransaction("roll back");
            // indexOf refuses a savepoint not in the list, such as one returned by another
            // connection or one already released, rolled past or cleared by a commit.
            int index = indexOf(savepoint);
            m_connection.rollback(m_savepoints.get(index).m_serverName);
            // Example: with savepoints A, B, C and A at index 0, subList(1, 3) removes B and C and
            // keeps A.
            m_savepoints.subList(index + 1, m_savepoints.size()).clear();
        });
    }

    /**
     * Releases the savepoint and the later ones.
     */
    @Override
    public synchronized void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, savepoint);
        run(() ->
        {
            // Not checked against auto-commit: while it is on the list is always empty, so indexOf
            // refuses any savepoint.
            int index = indexOf(savepoint);
            m_connection.releaseSavepoint(m_savepoints.get(index).m_serverName);
            // Starts at the index itself, so with A, B, C releasing B removes B and C and leaves
            // A.
            m_savepoints.subList(index, m_savepoints.size()).clear();
        });
    }

    /**
     * Closes the statements and ends the session; a closed connection is left as it is.
     */
    @Override
    public void close() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Only the flag is changed under the lock, so a second or concurrent close returns at once
        // and release runs just once, outside the lock.
        synchronized (this)
        {
            if (m_isClosed)
            {
                return;
            }
            m_isClosed = true;
        }
        release();
    }

    @Override
    public boolean isClosed()
    {
        return m_isClosed;
    }

    /**
     * Marks the connection closed at once, then closes its statements and session in the
     * executor.
     */
    @Override
    public void abort(Executor executor) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, executor);
        // Checked before the flag, so a null executor leaves the connection open.
        if (null == executor)
        {
            throw invalid("executor", null);
        }
        synchronized (this)
        {
            if (m_isClosed)
            {
                return;
            }
            m_isClosed = true;
        }
        // The connection already reads as closed when this returns; statements and session are
        // released later on the executor's thread.
        executor.execute(() ->
        {
            try
            {
                release();
            }
            catch (SQLException e)
            {
                // The release has no caller to reach here, so its error is only logged.
                LogUtilities.logError(e, m_logger);
            }
        });
    }

    @Override
    public DatabaseMetaData getMetaData() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Built by the factory with this connection and its logger, inside call so a closed
        // connection is refused.
        return call(() -> m_objectFactory.createDatabaseMetaData(this, m_logger));
    }

    @Override
    public void setReadOnly(boolean readOnly) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, readOnly);
        // Stored as the char 'Y' or 'N'; isReadOnly compares the property's string form with "Y",
        // so any other stored value reads as false.
        run(() -> m_connection.setProperty(READ_ONLY, new Variant(Variant.TYPE_CHAR, readOnly ? 'Y' : 'N')));
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return call(() -> "Y".equals(m_connection.getProperty(READ_ONLY).getString()));
    }

    @Override
    public void setCatalog(String catalog) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, catalog);
        // setString refuses null, so the catalog cannot be cleared this way.
        setString(CATALOG, "catalog", catalog);
    }

    @Override
    public String getCatalog() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return call(() -> m_connection.getProperty(CATALOG).getString());
    }

    @Override
    public void setTransactionIsolation(int level) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, level);
        run(() ->
        {
            // Only the four standard levels pass; TRANSACTION_NONE or any other number is an
            // invalid-value error, and an accepted level is stored as a 32-bit int property.
            switch (level)
            {
                case TRANSACTION_READ_UNCOMMITTED:
                case TRANSACTION_READ_COMMITTED:
                case TRANSACTION_REPEATABLE_READ:
                case TRANSACTION_SERIALIZABLE:
                    m_connection.setProperty(TRANSACTION_ISOLATION, new Variant(Variant.TYPE_INT32, level));
                    break;
                default:
                    throw invalid("level", level);
            }
        });
    }

    @Override
    public int getTransactionIsolation() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return call(() -> m_connection.getProperty(TRANSACTION_ISOLATION).getInt());
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        return call(() -> m_warningListener.getWarnings());
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        run(() -> m_warningListener.clearWarnings());
    }

    /**
     * The map is kept for the caller; values are read as their standard Java types whatever it
     * holds.
     */
    @Override
    public Map<String, Class<?>> getTypeMap() throws SQLException
    {
        // The stored map itself is returned, so changes the caller makes to it show in later
        // calls.
        return call(() -> m_typeMap);
    }

    @Override
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, map);
        // Null resets to an empty map; a non-null map is kept by reference.
        run(() -> m_typeMap = (null == map) ? new HashMap<>() : map);
    }

    /**
     * The holdability given to the statements made without one.
     */
    @Override
    public void setHoldability(int holdability) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, holdability);
        run(() ->
        {
            // Reuses checkCursor with a forward-only, read-only cursor so only the holdability can
            // fail; it accepts only CLOSE_CURSORS_AT_COMMIT and HOLD_CURSORS_OVER_COMMIT.
            checkCursor(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, holdability);
            m_holdability = holdability;
        });
    }

    @Override
    public int getHoldability() throws SQLException
    {
        return call(() -> m_holdability);
    }

    /**
     * @return False once the connection is closed or its session lost; subclasses may ask the
     *         server.
     */
    @Override
    public boolean isValid(int timeout) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, timeout);
        // Only a negative timeout is refused; otherwise its value is not used here.
        if (0 > timeout)
        {
            throw invalid("timeout", timeout);
        }
        // Not routed through call, so a closed connection answers false rather than throwing, and
        // isAlive is not asked once closed.
        return !m_isClosed && m_connection.isAlive();
    }

    @Override
    public Clob createClob() throws SQLException
    {
        // The LOB, XML and struct factories all report a not-implemented feature rather than an
        // invalid call.
        throw unsupported();
    }

    @Override
    public Blob createBlob() throws SQLException
    {
        throw unsupported();
    }

    @Override
    public NClob createNClob() throws SQLException
    {
        throw unsupported();
    }

    @Override
    public SQLXML createSQLXML() throws SQLException
    {
        throw unsupported();
    }

    @Override
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException
    {
        throw unsupported();
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Both wrapper methods delegate to WrapperUtilities with this connection as the wrapped
        // object.
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    /**
     * Closes the statements made here, which stay closed; the connection stays open.
     */
    void closeStatements()
    {
        List<Statement> statements;
        // Copied and emptied under the set's lock, then closed outside it, so the loop walks a
        // private list that nothing else changes.
        synchronized (m_statements)
        {
            statements = new ArrayList<>(m_statements);
            m_statements.clear();
        }
        for (Statement statement : statements)
        {
            // A failed close is logged and the rest are still closed.
            try
            {
                statement.close();
            }
            catch (SQLException e)
            {
                LogUtilities.logError(e, m_logger);
            }
        }
    }

    /**
     * @throws SQLException When the connection is closed.
     */
    protected void checkIfOpen() throws SQLException
    {
        if (m_isClosed)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_warningListener, ExceptionType.DEFAULT);
        }
    }

    /**
     * Runs a call of an open connection, its failures turned into SQLExceptions.
     */
    protected <T> T call(Callable<T> body) throws SQLException
    {
        try
        {
            // Checked inside the try, so the closed-connection error is passed to the converter
            // like every other failure.
            checkIfOpen();
            return body.call();
        }
        catch (Exception e)
        {
            // Catches any Exception, including the SQLExceptions that invalid and error produce
            // inside a body, so each is passed to the converter with the listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * Runs a call without result of an open connection, its failures turned into SQLExceptions.
     */
    protected void run(Action body) throws SQLException
    {
        // Returns null to fit a void body into call, so both share the open check and conversion.
        call(() ->
        {
            body.run();
            return null;
        });
    }

    /**
     * Sets a string connection property; null is refused.
     */
    protected void setString(int key, String name, String value) throws SQLException
    {
        run(() ->
        {
            // The name appears only in the invalid-value message, for example "catalog" from
            // setCatalog.
            if (null == value)
            {
                throw invalid(name, null);
            }
            m_connection.setProperty(key, new Variant(Variant.TYPE_STRING, value));
        });
    }

    /**
     * @return The error of an argument value that is not valid.
     */
    protected SQLException invalid(String name, Object value)
    {
        // Returned rather than thrown, so callers write throw invalid(...) and the branch visibly
        // ends.
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_VALUE, m_warningListener, ExceptionType.DEFAULT, name, value);
    }

    /**
     * @return The exception of a CommonJDBCMessageKey message.
     */
    protected SQLException error(CommonJDBCMessageKey key, String... args)
    {
        // Built from the driver's common messages, with args filling the message, such as the
        // action text for AUTOCOMMIT_ON.
        return ExceptionConverter.getInstance().toSQLException(
            DSDriver.s_CommonMessages.createGeneralException(key, args), m_warningListener);
    }

    /**
     * A call without result, for run.
     */
    protected interface Action
    {
        void run() throws Exception;
    }

    private SQLException unsupported()
    {
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    private PreparedStatement prepareWithoutKeys(String sql, int columnCount) throws SQLException
    {
        // Any non-zero count is reported as unsupported, not invalid; zero falls through to the
        // plain prepareStatement.
        if (0 != columnCount)
        {
            throw unsupported();
        }
        return prepareStatement(sql);
    }

    /**
     * Result sets are forward-only, read-only or updatable.
     */
    private void checkCursor(int type, int concurrency, int holdability) throws SQLException
    {
        // Scrollable types are reported as unsupported and any other non-forward-only number as
        // invalid; for example TYPE_SCROLL_INSENSITIVE gives not-supported and 999 gives invalid.
        if (ResultSet.TYPE_SCROLL_INSENSITIVE == type || ResultSet.TYPE_SCROLL_SENSITIVE == type)
        {
            throw unsupported();
        }
        if (ResultSet.TYPE_FORWARD_ONLY != type)
        {
            throw invalid("resultSetType", type);
        }
        // Updatable is accepted here; add passes it on to the statement.
        if (ResultSet.CONCUR_READ_ONLY != concurrency && ResultSet.CONCUR_UPDATABLE != concurrency)
        {
            throw invalid("resultSetConcurrency", concurrency);
        }
        if (ResultSet.CLOSE_CURSORS_AT_COMMIT != holdability && ResultSet.HOLD_CURSORS_OVER_COMMIT != holdability)
        {
            throw invalid("resultSetHoldability", holdability);
        }
    }

    private <S extends SStatement> S add(S statement, int concurrency, int holdability)
    {
        // Cursor options are set before the statement is registered and handed out.
        statement.setCursorOptions(concurrency, holdability);
        // Locked because a set over a WeakHashMap is not thread-safe; closeStatements locks the
        // same set.
        synchronized (m_statements)
        {
            m_statements.add(statement);
        }
        return statement;
    }

    private void checkInTransaction(String action) throws SQLException
    {
        // action fills the message, for example "commit" or "set a savepoint".
        if (m_autoCommit)
        {
            throw error(CommonJDBCMessageKey.AUTOCOMMIT_ON, action);
        }
    }

    private Savepoint addSavepoint(String name) throws SQLException, ErrorException
    {
        checkInTransaction("set a savepoint");
        // The id comes from the connection-wide counter: the third savepoint made gets id 3 and,
        // if unnamed, server name JDBC_SAVEPOINT_3.
        SSavepoint savepoint = new SSavepoint(++m_savepointCount, name);
        // Added to the list only after the server call returns, so a failed create leaves the list
        // unchanged though its id is used up.
        m_connection.createSavepoint(savepoint.m_serverName);
        m_savepoints.add(savepoint);
        return savepoint;
    }

    /**
     * @throws SQLException When the savepoint is not set in this connection's transaction.
     */
    private int indexOf(Savepoint savepoint) throws SQLException
    {
        // List.indexOf uses equals, which SSavepoint does not override, so only the very objects
        // this connection returned are found.
        int index = m_savepoints.indexOf(savepoint);
        if (0 > index)
        {
            throw error(CommonJDBCMessageKey.INVALID_SAVEPOINT);
        }
        return index;
    }

    private void release() throws SQLException
    {
        // Statements close first, while the session is still there; their failures are only
        // logged, whereas a failed disconnect is converted and thrown.
        closeStatements();
        try
        {
            m_connection.disconnect();
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * A savepoint: a named one is set on the server under its name, an unnamed one under a name
     * made from its id.
     */
    private final class SSavepoint implements Savepoint
    {
        /**
         * An inner class, so getSavepointId and getSavepointName build their errors through the
         * enclosing connection's error and its listener.
         */
        private final int m_id;

        private final String m_name;

        private final String m_serverName;

        SSavepoint(int id, String name)
        {
            m_id = id;
            m_name = name;
            // For example id 4 without a name gives JDBC_SAVEPOINT_4, while the name "s1" is used
            // as it stands.
            m_serverName = (null == name) ? "JDBC_SAVEPOINT_" + id : name;
        }

        @Override
        public int getSavepointId() throws SQLException
        {
            // Each savepoint answers only one of the two getters: a named one refuses its id and
            // an unnamed one its name.
            if (null != m_name)
            {
                throw error(CommonJDBCMessageKey.SAVEPOINT_NAMED, m_name);
            }
            return m_id;
        }

        @Override
        public String getSavepointName() throws SQLException
        {
            if (null == m_name)
            {
                throw error(CommonJDBCMessageKey.SAVEPOINT_UNNAMED, String.valueOf(m_id));
            }
            return m_name;
        }

        @Override
        public String toString()
        {
            // The server name in both cases, so an unnamed savepoint still prints a label.
            return m_serverName;
        }
    }
}
