package com.amazon.redshift.client;

import com.amazon.antlr4.sql.escaper.ProcessedStatement;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.communications.InboundMessagesThread;
import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.jdbc.communications.interfaces.IInboundMessage;
import com.amazon.jdbc.communications.interfaces.SocketCloseListener;
import com.amazon.jdbc.utils.rpc.CustomNetworkHooks;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.messages.inbound.Authentication;
import com.amazon.redshift.client.messages.inbound.CommandComplete;
import com.amazon.redshift.client.messages.inbound.FieldDescription;
import com.amazon.redshift.client.messages.inbound.KeyData;
import com.amazon.redshift.client.messages.inbound.ReadyForQuery;
import com.amazon.redshift.client.messages.inbound.RowDescription;
import com.amazon.redshift.client.messages.outbound.Bind;
import com.amazon.redshift.client.messages.outbound.CancelRequest;
import com.amazon.redshift.client.messages.outbound.Close;
import com.amazon.redshift.client.messages.outbound.Describe;
import com.amazon.redshift.client.messages.outbound.Execute;
import com.amazon.redshift.client.messages.outbound.Parse;
import com.amazon.redshift.client.messages.outbound.PasswordMessage;
import com.amazon.redshift.client.messages.outbound.SSLRequest;
import com.amazon.redshift.client.messages.outbound.Startup;
import com.amazon.redshift.client.messages.outbound.Sync;
import com.amazon.redshift.client.messages.outbound.Terminate;
import com.amazon.redshift.core.IPGLogger;
import com.amazon.redshift.core.PGCoreUtils;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.core.PGJDBCPropertyKey;
import com.amazon.redshift.dataengine.metadata.ColumnsIsNullResultSet;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.channels.AbstractSocketChannel;
import com.amazon.support.channels.TcpSocketChannel;
import com.amazon.support.channels.TlsSocketChannel;
import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

/**
 * Client of the PostgreSQL protocol 3: one session with the server. Each request is written with
 * its PGMessagingContext, which the reader thread fills with the answer.
 */
public class PGClient implements SocketCloseListener
{
    /** Nullability of the columns of the tables whose OIDs are given as an array text. */
    private static final String COLUMNS_NULLABILITY_QUERY = "select attrelid, attnum, attnotnull::varchar "
        + "from pg_catalog.pg_attribute where attrelid = any($1::oid[]) and attnum > 0";

    /** Longest wait for the server to take a cancel request when no login timeout is set. */
    private static final int CANCEL_TIMEOUT_MS = 10000;

    private final PGConnectionSettings m_settings;

    private final IPGLogger m_log;

    private final PGInboundDataHandler m_handler;

    private final SocketFactory m_socketFactory;

    private AbstractSocketChannel m_channel;

    private InboundMessagesThread m_reader;

    /** Keeps the requests in the order of their pipelines. */
    private final Object m_writeLock = new Object();

    /** Contexts written with a row limit per block whose answer may not be read yet. */
    private final List<PGMessagingContext> m_blockContexts = new ArrayList<PGMessagingContext>();

    /** The contexts in use, told when the connection ends. */
    private final Set<PGMessagingContext> m_contexts =
        Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<PGMessagingContext, Boolean>()));

    private final AtomicInteger m_statementCount = new AtomicInteger();

    private volatile boolean m_autoCommit = true;

    /** Why the connection ended; null while it is open. */
    private volatile ErrorException m_closeCause;

    /**
     * Connects and logs in; returns once the server is ready for queries.
     *
     * @param settings        The connection settings.
     * @param log             The logger of the connection (also logs the protocol).
     * @param warningListener The connection's listener: notifications are posted there.
     */
    public PGClient(PGConnectionSettings settings, IPGLogger log, IWarningListener warningListener)
        throws ErrorException
    {
        m_settings = settings;
        m_log = log;
        m_handler = new PGInboundDataHandler(log, settings.m_filterLevel, warningListener);
        m_socketFactory = CustomNetworkHooks.getCustomSocketFactory(settings.m_customNetworkHooksSettings, log);
        // A deadline of 0 means the login wait has no limit.
        long deadline = (0 < settings.m_loginTimeoutMS) ? System.currentTimeMillis() + settings.m_loginTimeoutMS : 0;
        try
        {
            m_channel = openChannel();
            // The handler gets the channel before the reader thread starts delivering to it.
            m_handler.setSocketChannel(m_channel);
            m_reader = new InboundMessagesThread(m_channel.startReading(m_handler), m_channel, m_handler,
                settings.m_tcpKeepAliveMinutes, settings.m_host, settings.m_port, settings.m_socketTimeoutMS, log);
            // The listener is added before start, so a connection lost during login still reaches
            // socketClosed.
            m_reader.addSocketCloseListener(this);
            m_reader.start();
            logIn(deadline);
        }
        catch (ErrorException e)
        {
            // Closing on failure releases the socket and the reader thread before the error goes
            // on.
            close();
            throw e;
        }
    }

    /** @return The transaction status of the last ReadyForQuery: 'I' idle, 'T' in a block, 'E' failed. */
    public char getTransactionStatus()
    {
        // Written by the reader thread. It is current only once the answers sent so far have been
        // read.
        return m_handler.m_transactionStatus;
    }

    /** With auto-commit off, a BEGIN is sent before the next statement run outside a transaction. */
    public void setConnectionAutoCommit(boolean autoCommit)
    {
        m_autoCommit = autoCommit;
    }

    public boolean getConnectionAutoCommit()
    {
        return m_autoCommit;
    }

    public IPGLogger getClientLogger()
    {
        return m_log;
    }

    /** @return True once the connection was closed or lost. */
    public boolean isClosed()
    {
        return null != m_closeCause;
    }

    /**
     * Parses the statement under a new server name and describes it: the context gets its
     * parameters and its row description.
     */
    public PGMessagingContext prepareStatement(String sql, IWarningListener listener, boolean isMultipleQueries,
        boolean isBatch) throws ErrorException
    {
        PGMessagingContext context = newContext(sql, listener);
        context.m_isPreparedStatement = true;
        prepare(context, null);
        return context;
    }

    /** Parses the statement again with the given parameter types. */
    public void reprepareStatement(PGMessagingContext context, List<Integer> parameterOids,
        IWarningListener listener) throws ErrorException
    {
        prepare(context, parameterOids);
        // The parameter types are replaced only after prepare succeeds, so a failed reprepare
        // keeps the old ones.
        context.m_parameterOids.clear();
        context.m_parameterOids.addAll(parameterOids);
    }

    /**
     * Runs a statement and reads its whole answer before returning.
     *
     * @throws ErrorException The server's error.
     */
    public PGMessagingContext directExecute(String sql, boolean isBatch, int maxRows, int fetchSize,
        IWarningListener listener, boolean disableBRM, int queryTimeoutMs) throws ErrorException
    {
        // With auto-commit off, BEGIN must complete before this statement is written.
        beginIfNeeded();
        return execute(newContext(sql, listener), maxRows, null);
    }

    /**
     * Runs a statement with parameters (text values, null for NULL) and reads its whole answer
     * before returning.
     *
     * @throws ErrorException The server's error.
     */
    public PGMessagingContext directExecute(String sql, byte[][] parameters, IWarningListener listener)
        throws ErrorException
    {
        beginIfNeeded();
        return execute(newContext(sql, listener), 0, parameters);
    }

    /** Sends the execution of the prepared statement with one parameter set; the answer is read later. */
    public void executePreparedStatement(PGMessagingContext context, int fetchSize, int maxRows,
        boolean disableBRM, byte[][] parameterValues, int queryTimeoutMs, boolean isBatch) throws ErrorException
    {
        beginIfNeeded();
        context.m_batchCount = 1;
        context.m_multipleParameterSetsMode = false;
        // Only written here; the caller reads the answer through the context.
        send(context, rowsPerBlock(fetchSize, disableBRM),
            new Bind(null, context.m_serverStatementName, null, parameterValues, null, m_log),
            new Execute(null, maxRows, m_log), new Sync(m_log));
    }

    /** Waits for the first result of the execution and throws the server's error. */
    public void handleErrorsPrepareExecute(PGMessagingContext context) throws ErrorException
    {
        context.awaitAnswer();
        context.getErrorResponse();
    }

    /**
     * Sends the execution of each context with each of its parameter sets; with no contexts, one
     * is made per statement and the statements are run as they are.
     */
    public void executeAtomicStatement(List<PGMessagingContext> contexts, List<ProcessedStatement> statements,
        HashMap<PGMessagingContext, ArrayList<byte[][]>> parameterSets, int numberOfParameterSets, int maxRows,
        int fetchSize, IWarningListener listener, int queryTimeoutMs, boolean disableBRM) throws ErrorException
    {
        beginIfNeeded();
        if (contexts.isEmpty())
        {
            for (ProcessedStatement statement : statements)
            {
                PGMessagingContext context = newContext(statement.getStatementText(), listener);
                contexts.add(context);
                // The caller's empty list is filled in statement order, so it can read the results
                // in that order.
                send(context, rowsPerBlock(fetchSize, disableBRM), unnamed(context.m_query, null, maxRows));
            }
            return;
        }
        for (PGMessagingContext context : contexts)
        {
            ArrayList<byte[][]> sets = parameterSets.get(context);
            // With no parameter sets for the context there is still one Bind and Execute, with no
            // values. For example, 0 sets gives a count of 1.
            int count = (null != sets) ? sets.size() : Math.max(1, numberOfParameterSets);
            context.m_batchCount = count;
            context.m_multipleParameterSetsMode = 1 < count;
            // Example: a count of 3 gives 7 messages: Bind, Execute three times over, then one
            // Sync.
            AbstractOutboundMessage[] messages = new AbstractOutboundMessage[2 * count + 1];
            for (int i = 0; i < count; i++)
            {
                messages[2 * i] = new Bind(
                    null, context.m_serverStatementName, null, (null != sets) ? sets.get(i) : null, null, m_log);
                messages[2 * i + 1] = new Execute(null, maxRows, m_log);
            }
            messages[2 * count] = new Sync(m_log);
            // With several sets the row limit per block is 0, so the context never joins
            // m_blockContexts. Each context ends with its own Sync, so a server error skips only
            // to that context's Sync.
            send(context, (1 < count) ? 0 : rowsPerBlock(fetchSize, disableBRM), messages);
        }
    }

    /**
     * Waits for the first result of each context. Server errors stay in the contexts for the
     * results to meet; only connection failures are thrown.
     */
    public void handleAtomicStmtErrors(List<PGMessagingContext> contexts, boolean columnsIsNullCase)
        throws ErrorException
    {
        for (PGMessagingContext context : contexts)
        {
            // Errors are left in the contexts; awaitAnswer only waits for the first answer.
            context.awaitAnswer();
        }
    }

    /**
     * @return The nullability of the columns of the context's result, read from the server; null
     * when the result has no table columns or it cannot be read.
     */
    public ColumnsIsNullResultSet createColumnsIsNullResultSet(PGMessagingContext context) throws ErrorException
    {
        byte[][] tables = tableOids(context.getRowDescription());
        if (null == tables)
        {
            return null;
        }
        try
        {
            return new ColumnsIsNullResultSet(execute(newContext(COLUMNS_NULLABILITY_QUERY, null), 0, tables), m_log);
        }
        catch (ErrorException e)
        {
            // A failed lookup is logged and gives null instead of failing the caller's query.
            LogUtilities.logError(e, m_log);
            return null;
        }
    }

    /**
     * @return The OIDs of the tables the described columns come from, as the one oid[] text
     * parameter of a catalog query; null when no column comes from a table.
     */
    public static byte[][] tableOids(RowDescription description)
    {
        // The TreeSet removes duplicates and sorts. Example: OIDs 16390, 16384, 16384 give the
        // text "{16384,16390}".
        Set<String> tables = new TreeSet<String>();
        if (null != description)
        {
            for (FieldDescription field : description.getFieldDescriptions())
            {
                tables.add(field.getTableObjectIDString());
            }
        }
        // Table OID 0 marks a column that does not come from a table column.
        tables.remove("0");
        return tables.isEmpty() ? null
            : new byte[][] {PGDataTypeUtilities.toUTF8ByteArray("{" + String.join(",", tables) + "}")};
    }

    /** @return The transaction verb of the command the context completed. */
    public PGCoreUtils.TransactionVerb getTransactionVerbOfMessage(PGMessagingContext context)
    {
        CommandComplete complete = context.getCommandCompleteMessage();
        if (null == complete)
        {
            return PGCoreUtils.TransactionVerb.NONE;
        }
        return complete.isBegin() ? PGCoreUtils.TransactionVerb.BEGIN
            : complete.isCommit() ? PGCoreUtils.TransactionVerb.COMMIT
            : complete.isRollback() ? PGCoreUtils.TransactionVerb.ROLLBACK : PGCoreUtils.TransactionVerb.NONE;
    }

    /** Asks the server, on a new connection, to cancel the running query. */
    public void cancelQuery() throws ErrorException
    {
        KeyData key = m_handler.m_keyData;
        // There is no key before the server has sent its key data; a closed session has nothing to
        // cancel.
        if (null == key || isClosed())
        {
            return;
        }
        // The cancel goes on a new connection because the session's own socket is busy with the
        // query. The login timeout is used when set, else CANCEL_TIMEOUT_MS.
        TcpSocketChannel channel = new TcpSocketChannel(m_settings.m_host, m_settings.m_port,
            (0 < m_settings.m_loginTimeoutMS) ? m_settings.m_loginTimeoutMS : CANCEL_TIMEOUT_MS, false,
            m_socketFactory, m_log);
        try
        {
            write(channel, new CancelRequest(key, m_log));
            // The server closes the connection once it has taken the request.
            channel.readByte();
        }
        catch (ErrorException e)
        {
            // The end of the stream after the request is expected, so it is only logged at debug
            // level.
            LogUtilities.logDebug("Cancel connection ended: " + e.getMessage(), m_log);
        }
        finally
        {
            channel.close();
        }
    }

    public void cancelQuery(String query) throws ErrorException
    {
        LogUtilities.logInfo("Cancel: " + query, m_log);
        cancelQuery();
    }

    /** Closes the prepared statement of the context on the server. */
    public void closeServerNamedStatement(PGMessagingContext context, IWarningListener listener)
        throws ErrorException
    {
        // A statement never prepared, or a closed session, has nothing to close on the server.
        if (null != context.m_serverStatementName && !isClosed())
        {
            PGMessagingContext close = newContext(null, listener);
            // Sync makes the server answer, so errors from Close are read and thrown.
            send(close, 0,
                new Close(context.m_serverStatementName, Close.CloseType.PREPARED_STATEMENT, m_log), new Sync(m_log));
            close.readAllAndThrowError();
        }
    }

    /** @return True when the server answers a Sync. */
    public boolean isValid()
    {
        try
        {
            PGMessagingContext context = newContext(null, null);
            send(context, 0, new Sync(m_log));
            context.readAllAndThrowError();
            return true;
        }
        catch (ErrorException e)
        {
            // Any failure counts as invalid, including a session that is already closed.
            return false;
        }
    }

    /** Ends the session: Terminate, then the reader thread and the socket are closed. */
    public void close()
    {
        // The cause is built outside the lock. Only the first close gets past the check below, so
        // Terminate is sent at most once.
        ErrorException cause = connectionClosed();
        synchronized (m_writeLock)
        {
            if (isClosed())
            {
                return;
            }
            try
            {
                write(m_channel, new Terminate(m_log));
            }
            catch (Exception e)
            {
                // The session is ending anyway, so a Terminate that cannot be written is only
                // logged.
                LogUtilities.logDebug("Terminate not sent: " + e, m_log);
            }
            // Set under the write lock, so any send after this point throws instead of writing.
            m_closeCause = cause;
        }
        // The waiting contexts are woken outside the write lock.
        closeContexts(cause);
        if (null != m_reader)
        {
            m_reader.close(cause);
        }
        if (null != m_channel)
        {
            m_channel.close();
        }
    }

    @Override
    public void socketClosed(ErrorException exception)
    {
        if (null == m_closeCause)
        {
            // An error held by the handler is kept as the cause ahead of the socket's own
            // exception.
            m_closeCause = (null != m_handler.m_unansweredError) ? m_handler.m_unansweredError
                : (null != exception) ? exception : connectionClosed();
        }
        closeContexts(m_closeCause);
        m_channel.close();
    }

    private static ErrorException connectionClosed()
    {
        return new ErrorException(DiagState.DIAG_CONN_NOT_OPEN, 1, JDBCMessageKey.CONNECTION_CLOSED.name());
    }

    private void closeContexts(ErrorException cause)
    {
        PGMessagingContext[] contexts;
        // A synchronized set must be locked to be iterated. The copy lets contexts be closed
        // without holding that lock.
        synchronized (m_contexts)
        {
            contexts = m_contexts.toArray(new PGMessagingContext[0]);
        }
        for (PGMessagingContext context : contexts)
        {
            context.close(cause);
        }
    }

    /** Opens the socket; with TLS asked, sends SSLRequest and starts TLS when the server accepts. */
    private AbstractSocketChannel openChannel() throws ErrorException
    {
        TcpSocketChannel plain = new TcpSocketChannel(m_settings.m_host, m_settings.m_port,
            m_settings.m_loginTimeoutMS, 0 < m_settings.m_tcpKeepAliveMinutes, m_socketFactory, m_log);
        if (!m_settings.isSSLRequested())
        {
            return plain;
        }
        try
        {
            write(plain, new SSLRequest(m_log));
            // 'S' means the server takes TLS; any other answer continues in plain text unless TLS
            // is required.
            if ('S' == plain.readByte())
            {
                String mode = m_settings.m_sslMode;
                // The verify- modes check the server's certificate; only verify-full also checks
                // the host name.
                SSLContext context = TlsSocketChannel.createContext(m_settings.m_sslFactory,
                    mode.startsWith("verify-"),
                    m_settings.m_sslTrustStorePath, m_settings.m_sslTrustStorePwd, m_settings.m_sslRootCert,
                    m_settings.m_sslKeyStore, m_settings.m_sslKeyStorePwd);
                return new TlsSocketChannel(plain, context, m_settings.m_host, m_settings.m_port,
                    PGJDBCPropertyKey.SSL_MODE_VERIFY_FULL.equals(mode));
            }
            if (m_settings.isSSLRequired())
            {
                throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.CONN_GENERAL_ERR.name(), "The server does not accept TLS connections.");
            }
            return plain;
        }
        catch (ErrorException e)
        {
            // The socket is closed before the error goes on, so a failed TLS setup does not leave
            // it open.
            plain.close();
            throw e;
        }
    }

    /** Sends Startup and answers the authentication requests up to the first ReadyForQuery. */
    private void logIn(long deadline) throws ErrorException
    {
        PGMessagingContext context = newContext(null, null);
        send(context, 0, new Startup(m_settings.m_user, m_settings.m_database, m_settings.m_pluginName, m_log));
        while (true)
        {
            // With no deadline the wait is 0. Once the deadline has passed, take is skipped and a
            // null message reports the timeout.
            long wait = (0 < deadline) ? deadline - System.currentTimeMillis() : 0;
            IInboundMessage message = (0 < deadline && 0 >= wait) ? null : context.take((int) wait);
            if (null == message)
            {
                throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.CONN_TIMEOUT_ERR.name(),
                    new String[] {m_settings.m_host + ":" + m_settings.m_port, "" + m_settings.m_loginTimeoutMS});
            }
            if (message instanceof ReadyForQuery)
            {
                return;
            }
            // Other messages before ReadyForQuery are passed over here.
            if (message instanceof Authentication)
            {
                authenticate((Authentication) message);
            }
        }
    }

    private void authenticate(Authentication request) throws ErrorException
    {
        if (request.isClearTextPasswordRequired())
        {
            write(m_channel, new PasswordMessage(m_settings.m_password, m_log));
        }
        else if (request.isMD5PasswordRequired())
        {
            // This is the PostgreSQL MD5 answer: "md5" followed by md5hex(md5hex(password + user)
            // + salt). Each hash is 32 hex characters, so 35 bytes are sent.
            byte[] inner = md5Hex(concat(m_settings.m_password.getBytes(StandardCharsets.UTF_8),
                m_settings.m_user.getBytes(StandardCharsets.UTF_8)));
            byte[] outer = md5Hex(concat(inner, request.getMD5SaltKey()));
            write(m_channel, new PasswordMessage(concat("md5".getBytes(StandardCharsets.UTF_8), outer), m_log));
        }
        else if (!request.isAuthenticationOK())
        {
            // The method is named in the error; AuthenticationOK falls through and login waits for
            // ReadyForQuery.
            String method = request.isKerberos5Required() ? "Kerberos V5"
                : request.isSCMCredentialsMessageRequired() ? "SCM credentials"
                : (request.isGSSAPIAuthenticationRequired() || request.isGSSContinue()) ? "GSSAPI"
                : request.isSSPIAuthenticationRequired() ? "SSPI" : "SASL (SCRAM) or other";
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                PGJDBCMessageKey.CONN_AUTH_MECH_UNSUPPORTED.name(), method);
        }
    }

    private static byte[] md5Hex(byte[] data) throws ErrorException
    {
        try
        {
            // The digest is sent as lower-case hexadecimal text.
            return PGDataTypeUtilities.toHexString(MessageDigest.getInstance("MD5").digest(data));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                PGJDBCMessageKey.CONN_GENERAL_ERR.name(), e.toString(), e);
        }
    }

    private static byte[] concat(byte[] first, byte[] second)
    {
        // Example: {1,2} and {3} give {1,2,3}.
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Parses the context's statement under a new name and describes it, reading the answer. The
     * statement it replaces is closed only when the new one is made.
     */
    private void prepare(PGMessagingContext context, List<Integer> parameterOids) throws ErrorException
    {
        // Every parse gets a fresh name: "s1", "s2" and so on. The new statement never collides
        // with the one it replaces.
        byte[] name = ("s" + m_statementCount.incrementAndGet()).getBytes(StandardCharsets.UTF_8);
        AbstractOutboundMessage[] messages = {new Parse(name, context.m_query, parameterOids, m_log),
            new Describe(name, Describe.DescribeType.PREPARED_STATEMENT, m_log), new Sync(m_log)};
        if (null != context.m_serverStatementName)
        {
            // Close comes after Parse and Describe. If Parse fails, the server skips to Sync and
            // the old statement stays usable.
            messages = new AbstractOutboundMessage[] {messages[0], messages[1],
                new Close(context.m_serverStatementName, Close.CloseType.PREPARED_STATEMENT, m_log), messages[2]};
        }
        send(context, 0, messages);
        context.readAllAndThrowError();
        // The name is taken only after the answer came back without error.
        context.m_serverStatementName = name;
        context.m_readyForQueryFromPipelineForPrepare = context.getReadyForQuery();
    }

    /** Runs the context's statement unnamed with the parameters and reads its whole answer. */
    private PGMessagingContext execute(PGMessagingContext context, int maxRows, byte[][] parameters)
        throws ErrorException
    {
        send(context, 0, unnamed(context.m_query, parameters, maxRows));
        context.readAllAndThrowError();
        return context;
    }

    /** @return Parse, Bind, Describe, Execute and Sync of the unnamed statement and portal. */
    private AbstractOutboundMessage[] unnamed(String sql, byte[][] parameters, int maxRows)
    {
        // The unnamed statement and portal are replaced by the next unnamed Parse. Describe PORTAL
        // gives the row description of the result.
        return new AbstractOutboundMessage[] {new Parse(null, sql, null, m_log),
            new Bind(null, null, null, parameters, null, m_log),
            new Describe(null, Describe.DescribeType.PORTAL, m_log), new Execute(null, maxRows, m_log),
            new Sync(m_log)};
    }

    /** With auto-commit off, opens a transaction block unless one is open. */
    private void beginIfNeeded() throws ErrorException
    {
        if (!m_autoCommit)
        {
            synchronized (m_writeLock)
            {
                // Blocked results are read first, so the transaction status reflects the last
                // ReadyForQuery sent.
                drainBlockContexts();
            }
            if ('I' == m_handler.m_transactionStatus)
            {
                // 'I' means idle: no transaction block is open yet.
                execute(newContext("BEGIN", null), 0, null);
            }
        }
    }

    /**
     * @return The messages held per container for a result: the fetch size, else the connection's
     * rows per block; 0 (no limit) when blocking is disabled.
     */
    private int rowsPerBlock(int fetchSize, boolean disableBRM)
    {
        // Example: disableBRM gives 0; fetch size 100 gives 100; fetch size 0 gives the
        // connection's rows per block.
        return disableBRM ? 0 : (0 < fetchSize) ? fetchSize : m_settings.m_rowsPerBlock;
    }

    private PGMessagingContext newContext(String sql, IWarningListener listener)
    {
        PGMessagingContext context = new PGMessagingContext(sql, listener);
        // Registered so that close and a lost socket reach this context.
        m_contexts.add(context);
        return context;
    }

    /** Writes a request whose answer the context receives. */
    private void send(PGMessagingContext context, int nRowMode,
        AbstractOutboundMessage... messages) throws ErrorException
    {
        synchronized (m_writeLock)
        {
            if (isClosed())
            {
                // Checked under the write lock, so nothing is written after close has begun.
                throw m_closeCause;
            }
            // The reader waits while a result held per block is not read: read those first.
            drainBlockContexts();
            // The context is set up and added to the pipeline before the write. The reader finds
            // it as soon as the answer arrives.
            context.startRequest(nRowMode);
            if (0 < nRowMode)
            {
                m_blockContexts.add(context);
            }
            m_handler.addPipeline(context);
            write(m_channel, messages);
        }
    }

    private void drainBlockContexts()
    {
        for (PGMessagingContext context : m_blockContexts)
        {
            try
            {
                // A failure stays in the context, where its consumer meets it.
                context.readAll();
            }
            catch (ErrorException e)
            {
                // The consumer of the context meets the failure.
            }
        }
        m_blockContexts.clear();
    }

    private static void write(AbstractSocketChannel channel, AbstractOutboundMessage... messages)
        throws ErrorException
    {
        int size = 0;
        for (AbstractOutboundMessage message : messages)
        {
            // Each message takes getSize plus one byte. One buffer holds the whole request, which
            // goes out in a single write.
            size += message.getSize() + 1;
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        for (AbstractOutboundMessage message : messages)
        {
            message.serialize(buffer, AbstractOutboundMessage.toBytes(message.getSize()));
        }
        buffer.flip();
        channel.write(buffer);
    }
}
