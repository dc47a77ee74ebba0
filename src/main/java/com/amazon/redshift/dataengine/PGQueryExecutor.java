/*
 * Runs one statement through PGClient, or nothing when there is no statement. Unless direct
 * execution is on, the constructor prepares the statement on the server and keeps its one context
 * in m_contexts; under direct execution each execute makes a fresh context list. execute builds a
 * CallablePreparedOrAtomicExecuteTask and runs it on this executor's own single thread while
 * holding the statement's transaction lock, waiting no longer than the query timeout. It then
 * handles transaction verbs and looks up result table names for each context. Results are read
 * afterwards through getResults, and parameter metadata is built lazily from the prepared context.
 */
package com.amazon.redshift.dataengine;

import com.amazon.antlr4.sql.escaper.ProcessedStatement;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.ExecutionContext;
import com.amazon.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.dsi.dataengine.utilities.ParameterInputValue;
import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.redshift.ExecuteMode;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGClient;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.client.messages.inbound.RowDescription;
import com.amazon.redshift.core.PGCoreUtils;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.core.PGJDBCStatement;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;

/**
 * Query executor of one SQL statement: prepared on the server when it is made, or sent as text at
 * each execution under direct execution.
 */
public class PGQueryExecutor extends PGAbstractQueryExecutor
{
    /** Schema and name of the tables whose OIDs are given as an array text. */
    private static final String TABLE_NAMES_QUERY = "select c.oid, n.nspname, c.relname from pg_catalog.pg_class c "
        + "join pg_catalog.pg_namespace n on n.oid = c.relnamespace where c.oid = any($1::oid[])";

    /** The statement; null when there is nothing to run (an empty batch). */
    private final ProcessedStatement m_query;

    /**
     * Null until getMetadataForParameters first runs; after that it is the cached answer, possibly
     * an empty list.
     */
    private ArrayList<ParameterMetadata> m_parameterMetadata;

    /**
     * Prepares the statement on the server unless isDirectExecute; a prepare error is thrown here.
     */
    public PGQueryExecutor(ProcessedStatement query, PGClient client, ILogger log, boolean isDirectExecute,
        PGJDBCStatement statement, int socketTimeoutMS) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(log, query, client);
        m_query = query;
        m_client = client;
        m_log = log;
        m_isDirectExecute = isDirectExecute;
        m_statement = statement;
        m_socketTimeoutMS = socketTimeoutMS;
        // A copy-on-write list, so iterating over it never throws when the list changes
        // concurrently; execute replaces it under direct execution.
        m_contexts = new CopyOnWriteArrayList<>();
        STMT_CANCEL_STATE_UPDATER.set(this, false);
        // Each executor owns its own single-thread pool, so its tasks run one at a time in
        // submission order; the counter gives every pool a distinct thread name.
        m_executor = Executors.newSingleThreadExecutor(
            new PGThreadFactory(s_threadPoolName + s_threadPoolCounter.getAndIncrement()));
        // Under direct execution, or with no statement (an empty batch), nothing is prepared and
        // m_contexts stays empty, so getNumParams is then 0.
        if (!isDirectExecute && null != query)
        {
            PGMessagingContext context =
                m_client.prepareStatement(query.getStatementText(), statement.getWarningListener(), false, false);
            // Registers for socket-close notices, so a dropped connection is recorded against this
            // executor.
            context.addSocketCloseListener(this);
            m_contexts.add(context);
            // Built from the prepared context; PGResultSet.getSelectColumns later reads it to fill
            // in column nullability.
            context.m_columnsIsNullResultSet = m_client.createColumnsIsNullResultSet(context);
        }
        // The statement receives the list even when it is empty.
        m_statement.pushContexts(m_contexts);
    }

    @Override
    public int getNumParams() throws ErrorException
    {
        // Goes through getMetadataForParameters, so asking for the count also builds and caches
        // the metadata.
        return getMetadataForParameters().size();
    }

    /**
     * Made once: the server's description of the prepared parameters, or for a call the
     * procedure's arguments (which also records the output indices).
     */
    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        if (null == m_parameterMetadata)
        {
            m_parameterMetadata = new ArrayList<>();
            if (!m_contexts.isEmpty())
            {
                PGMessagingContext context = m_contexts.get(0);
                // Callable statements take their argument metadata from the statement text
                // together with the context; other statements use the server's description of the
                // prepared parameters.
                m_parameterMetadata.addAll(m_statement.isCallableStatement()
                    ? getStoredProcParamMetadata(m_query, context) : getMetadataForParameters(context));
            }
        }
        return m_parameterMetadata;
    }

    @Override
    protected int getParamCountForContext(PGMessagingContext context)
    {
        // Counts the context's own parameter metadata, not the cached m_parameterMetadata.
        return context.m_parameterMetadata.size();
    }

    /**
     * Nothing run (an empty batch) gives no results. The statement's expected result holds for
     * one execution only.
     */
    @Override
    public ExecutionResults getResults() throws ErrorException
    {
        try
        {
            // With a recorded fatal exception, the call still goes to super.getResults even when
            // no context exists, so that error is not hidden behind an empty result.
            return (m_contexts.isEmpty() && null == m_fatalException) ? new ExecutionResults() : super.getResults();
        }
        finally
        {
            // Runs in finally, so the expected result is cleared even when getting the results
            // throws.
            m_statement.setExpectedResult(null);
        }
    }

    /**
     * Runs the statement on the executor's thread, once per parameter set, within the query
     * timeout; the results are then read by getResults.
     */
    @Override
    public void execute(ExecutionContexts contexts, IWarningListener warningListener) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, contexts, warningListener);
        // Cleared first, so the flag is off even on the early exits below.
        m_prepareStage = false;
        if (null != m_fatalException)
        {
            // Once a fatal error has been recorded, every later execution throws it before
            // anything is sent.
            throw m_fatalException;
        }
        if (null == m_query)
        {
            // With no statement, nothing runs; getResults then returns empty results.
            return;
        }
        // Both values come from the statement's properties; any failure becomes a general
        // execution error that carries the statement text.
        int fetchSize = getIntProperty(6, "Fetch size retrieval failed");
        int maxRows = getIntProperty(2, "Max rows retrieval failed");
        int queryTimeout = getQueryTimeout();
        Callable<Boolean> task;
        if (m_isDirectExecute)
        {
            // Direct execution: the task fills a fresh context list. No parameter values are
            // converted here; the task gets an empty map and the number of parameter sets.
            m_contexts = new CopyOnWriteArrayList<>();
            task = new CallablePreparedOrAtomicExecuteTask(m_client, m_contexts, Collections.singletonList(m_query),
                new HashMap<>(), contexts.getCount(), maxRows, fetchSize, m_statement.getWarningListener(),
                queryTimeout, ExecuteMode.BATCH, this);
        }
        else
        {
            PGMessagingContext context = m_contexts.get(0);
            ArrayList<byte[][]> parameterSets = new ArrayList<>();
            for (Iterator<ExecutionContext> itr = contexts.contextIterator(); itr.hasNext(); )
            {
                // Each ExecutionContext becomes one array of bound values.
                parameterSets.add(toParameterValues(itr.next()));
            }
            // Several parameter sets run in batch mode against the one prepared context; for
            // example, 3 sets give a map with one entry holding 3 arrays and a count of 3.
            if (1 < parameterSets.size())
            {
                HashMap<PGMessagingContext, ArrayList<byte[][]>> map = new HashMap<>();
                map.put(context, parameterSets);
                task = new CallablePreparedOrAtomicExecuteTask(m_client, m_contexts,
                    Collections.singletonList(m_query), map, parameterSets.size(), maxRows, fetchSize,
                    m_statement.getWarningListener(), queryTimeout, ExecuteMode.BATCH, this);
            }
            else
            {
                // A single parameter set runs in prepared mode with that set's values.
                task = new CallablePreparedOrAtomicExecuteTask(m_client, m_contexts, parameterSets.get(0), maxRows,
                    fetchSize, queryTimeout, false, ExecuteMode.PREPARED, this);
            }
        }
        // Advanced before the run and undone below if an ErrorException is thrown.
        m_currentExecuteIndex++;
        // Statements of one connection run one at a time.
        Lock transactionLock = m_statement.getTransactionLock();
        // The lock covers the run and the per-context follow-up, and is released in finally.
        transactionLock.lock();
        try
        {
            // Cancellation is checked only once the lock is held, just before the task is
            // submitted.
            checkCancelled();
            runTask(task, queryTimeout);
            for (PGMessagingContext context : m_contexts)
            {
                // When a context's message changes transaction state, its operation is closed and
                // the statement is told the verb.
                PGCoreUtils.TransactionVerb verb = m_client.getTransactionVerbOfMessage(context);
                if (PGCoreUtils.TransactionVerb.NONE != verb)
                {
                    context.closeOperation();
                    m_statement.notifyTransaction(verb);
                }
                // Table names are looked up while the lock is still held, after the run has
                // produced the row description.
                lookUpTableNames(context);
            }
        }
        catch (ErrorException e)
        {
            // A failed execution does not advance the execute index.
            m_currentExecuteIndex--;
            throw e;
        }
        finally
        {
            transactionLock.unlock();
        }
        // Only contexts from direct execution are new, so they are pushed and registered here; the
        // prepared context was handled in the constructor.
        if (m_isDirectExecute)
        {
            m_statement.pushContexts(m_contexts);
            for (PGMessagingContext context : m_contexts)
            {
                context.addSocketCloseListener(this);
            }
        }
    }

    /**
     * Gives the context the schema and name of the tables its result columns come from, once; a
     * failed lookup leaves them unknown. Done at execution, so that preparing a statement opens no
     * transaction.
     */
    private void lookUpTableNames(PGMessagingContext context)
    {
        RowDescription description = context.getRowDescription();
        // Without a row description there is nothing to name; a map already present means the
        // lookup was done before.
        if (null == description || null != context.m_tableNames)
        {
            return;
        }
        // The map is set before the lookup, so a lookup that fails or finds nothing is not
        // retried.
        context.m_tableNames = new HashMap<>();
        // When this is null the map stays empty and every column's table stays unknown.
        byte[][] oids = PGClient.tableOids(description);
        if (null == oids)
        {
            return;
        }
        try
        {
            // The OIDs are the bind values for TABLE_NAMES_QUERY's $1, and the query runs with no
            // warning listener.
            PGResultSet names = new PGResultSet(m_client.directExecute(TABLE_NAMES_QUERY, oids, null), m_log);
            DataWrapper oid = new DataWrapper();
            DataWrapper schema = new DataWrapper();
            DataWrapper table = new DataWrapper();
            while (names.moveToNextRow())
            {
                names.getData(0, 0, 0, oid);
                names.getData(1, 0, 0, schema);
                names.getData(2, 0, 0, table);
                // The key is the OID as decimal text, matching the
                // FieldDescription.getTableObjectIDString lookups in PGResultSet; the value is
                // {schema, table}.
                context.m_tableNames.put(oid.getBigInt().toString(), new String[]{schema.getVarChar(), table.getVarChar()});
            }
            names.close();
        }
        catch (Exception e)
        {
            // Any failure is only logged; rows read before the failure stay in the map.
            LogUtilities.logError(e, m_log);
        }
    }

    /**
     * Waits for the task; at the query timeout the query is cancelled and a timeout raised.
     */
    private void runTask(Callable<Boolean> task, int queryTimeout) throws ErrorException
    {
        Future<Boolean> future = m_executor.submit(task);
        try
        {
            // A positive timeout bounds the wait in milliseconds; zero or a negative value waits
            // without limit.
            if (0 < queryTimeout)
            {
                future.get(queryTimeout, TimeUnit.MILLISECONDS);
            }
            else
            {
                future.get();
            }
        }
        catch (ExecutionException e)
        {
            // An ErrorException from the task is rethrown unchanged; any other cause is wrapped
            // together with the statement text.
            if (e.getCause() instanceof ErrorException)
            {
                throw (ErrorException) e.getCause();
            }
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR.name(),
                new String[]{String.valueOf(e.getCause()), m_query.getStatementText()}, e.getCause());
        }
        catch (TimeoutException | InterruptedException e)
        {
            // On a timeout or interrupt, the server is asked to cancel, each context is marked
            // canceled, and the task's thread is interrupted through cancel(true).
            m_client.cancelQuery();
            for (PGMessagingContext context : m_contexts)
            {
                context.m_isCanceled.set(true);
            }
            future.cancel(true);
            LogUtilities.logError(e, m_log);
            // An interrupt gives a general execution error; a timeout gives the socket-timeout
            // error of type TIME_OUT.
            if (e instanceof InterruptedException)
            {
                throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR.name(),
                    new String[]{"Query execution has been interrupted", m_query.getStatementText()}, e);
            }
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                PGJDBCMessageKey.PG_SOCKET_TIMEOUT_ERR.name(), ExceptionType.TIME_OUT);
        }
    }

    /**
     * @return The text bytes of the values to bind, in order: OUT and RETURN parameters are left
     *         out, a NULL value is null.
     */
    private static byte[][] toParameterValues(ExecutionContext context) throws ErrorException
    {
        List<byte[]> values = new ArrayList<>();
        for (ParameterInputValue input : context.getInputs())
        {
            ParameterType type = input.getMetadata().getParameterType();
            // Only values sent to the server are kept; for example, inputs IN a, OUT b, IN c give
            // two arrays, a's and c's.
            if (ParameterType.OUTPUT != type && ParameterType.RETURN_VALUE != type)
            {
                DataWrapper data = input.getData();
                byte[] value = PGDataTypeUtilities.toUTF8ByteArray(data);
                if (null != value && Types.LONGVARBINARY == data.getType())
                {
                    // bytea in the text format: its hex digits after \x
                    value = PGDataTypeUtilities.toUTF8ByteArray("\\x" + PGDataTypeUtilities.toUTF8String(value));
                }
                values.add(value);
            }
        }
        // Has no elements when there are no inputs, or when every input is OUT or RETURN.
        return values.toArray(new byte[0][]);
    }

    /**
     * key selects the statement property; failure is the message used if reading it throws.
     */
    private int getIntProperty(int key, String failure) throws ErrorException
    {
        try
        {
            return m_statement.getProperty(key).getInt();
        }
        catch (Exception e)
        {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR.name(),
                new String[]{failure, m_query.getStatementText()}, e);
        }
    }
}
