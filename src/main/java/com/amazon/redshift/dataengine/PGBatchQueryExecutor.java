package com.amazon.redshift.dataengine;

import com.amazon.antlr4.sql.escaper.AbstractStoredProcedureHelper;
import com.amazon.antlr4.sql.escaper.NoOpJDBCReplacer;
import com.amazon.antlr4.sql.escaper.ProcessedStatement;
import com.amazon.dsi.dataengine.utilities.ExecutionContext;
import com.amazon.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.dsi.dataengine.utilities.ParameterInputValue;
import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.exceptions.DefaultParamException;
import com.amazon.dsi.exceptions.ParamAlreadyPushedException;
import com.amazon.redshift.ExecuteMode;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGClient;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.core.PGCoreUtils;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.core.PGJDBCStatement;
import com.amazon.redshift.dataengine.metadata.PGParameterMetadata;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogLevel;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.support.exceptions.GeneralException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;

/**
 * Implementation of an abstract query executor that is used for the AddBatch and Execute pattern
 */
public class PGBatchQueryExecutor extends PGAbstractQueryExecutor
{
    // Map that stores the number of parameters for each query
    private Map<PGMessagingContext, Integer> m_parameterCountPerQuery = new HashMap<>();

    // List of queries for prepare execute of a prepared statment, callable statement or atomic execute of a
    // non-prepared statement
    private List<ProcessedStatement> m_queries;
     // Single query created via concatenation of multiple queries in case of atomic execution.
    private String m_query;

    // Total count of parameters this statement needs
    private int m_totalParamCount;

    /**
     * @param query             : Query with escape and JDBC parameters replaced
     * @param queries           : List of queries for prepare execute of a prepared statement, callable statement or
     *                            atomic execute of a non-prepared statement. For atomic execution of a non-prepared
     *                            statement, the queries were combined to create a single query text, queries is a list
     *                            of queries in a single string form
     * @param client            : Handles Query requests
     * @param log               : Logger
     * @param isDirectExecute   : Is atomic execution of a non-prepared statement
     * @param statement         : PGJDBCStatement
     * @param socketTimeoutMS   : Socket timeout in milliseconds
     * @param rowCountsExpected : Expectation that multiple rowcounts will be generated
     * @throws ErrorException
     */
    public PGBatchQueryExecutor(String query, List<ProcessedStatement> queries, PGClient client,
        ILogger log, boolean isDirectExecute, PGJDBCStatement statement, int socketTimeoutMS,
        boolean rowCountsExpected) throws ErrorException
    {
        // Both constructors set the same fields before createMessagingContexts runs, because
        // preparing the statements reads m_queries, m_isDirectExecute, m_client and m_statement.
        LogUtilities.logFunctionEntrance(log, query, client);
        m_query = query;
        m_queries = queries;
        m_isDirectExecute = isDirectExecute;
        m_log = log;
        m_client = client;
        m_statement = statement;
        m_socketTimeoutMS = socketTimeoutMS;
        m_contexts = new ArrayList<>();
        m_rowCountArrayExpected = rowCountsExpected;
        // A new executor starts outside the execution state, so a cancel that arrives before
        // execute is only recorded and is not sent to the server.
        STMT_CANCEL_STATE_UPDATER.set(this, false);
        m_cancelCalledBeforeExecute = false;
        createMessagingContexts();
    }

    /**
     * @param sqlStrings     : List of sql statements to be executed, this is used for direct execuet
     * @param client         : Handles Query requests
     * @param log            : Logger
     * @param isDirectExecute: Is atomic execution of a non-prepared statement
     * @param statement      : PGJDBCStatement
     * @param socketTimeoutMS: Socket timeout in milliseconds
     * @param procHelper     : Stored procedure helper for dealing with implicit transactions around stored procedure calls
     * @param rowCountsExpected : Expectation that multiple rowcounts will be generated
     * @throws ErrorException
     */
    public PGBatchQueryExecutor(List<String> sqlStrings, PGClient client, ILogger log, boolean isDirectExecute,
        PGJDBCStatement statement, int socketTimeoutMS, AbstractStoredProcedureHelper procHelper,
        boolean rowCountsExpected) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(log, sqlStrings, client);
        m_isDirectExecute = isDirectExecute;
        m_log = log;
        m_client = client;
        m_statement = statement;
        m_socketTimeoutMS = socketTimeoutMS;
        m_contexts = new ArrayList<>();
        m_rowCountArrayExpected = rowCountsExpected;
        STMT_CANCEL_STATE_UPDATER.set(this, false);
        m_cancelCalledBeforeExecute = false;
        m_queries = new ArrayList<>();
        StringBuilder query = new StringBuilder();
        // Each SQL string is escaped twice. The first pass, which never treats the statement as
        // callable, only detects a CALL with output parameters. The second pass uses the
        // statement's real callable flag and produces the statements that are kept.
        NoOpJDBCReplacer.EscaperResult stmt = null;
        for(String sqlString : sqlStrings)
        {
            stmt = PGEscaper.apply(sqlString, false, procHelper);
            if(!stmt.getContainsCallWithOutput())
            {
                stmt = PGEscaper.apply(sqlString, m_statement.isCallableStatement(), procHelper);
                m_queries.addAll(stmt.getStatements());
                // Every string is followed by a comma, so ["INSERT a", "INSERT b"] becomes "INSERT
                // a,INSERT b,". This text is used only for cancel requests and error messages.
                query.append(sqlString).append(',');
            }
            else
            {
                //Don't yet support calls to stored procedures with OUT parameters in batches
                throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR, new String[]{"A batch cannot contain a CALL statement", sqlString});
            }
        }
        m_query = query.toString();
        // When this is a direct execute, no statements are prepared here. The contexts list stays
        // empty until execution.
        createMessagingContexts();
    }

    /**
     * Create and asynchronously execute a prepare statement with bind parameters and wait for send to complete.
     * After execution is sent, create and asynchronously sends an Execute command
     * and return the results OR atomic execute the built up query.
     * @param contexts
     * @param warningListener
     * @throws ErrorException
     */
    @Override
    public void execute(ExecutionContexts contexts, IWarningListener warningListener) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, contexts, warningListener);
        m_prepareStage = false;

        // If this is a Batch-Execute statement and it has already been executed
        // without intermediate addBatch calls
        if(null != m_statement.getExpectedResult() && ExpectedResult.SingleResult == m_statement.getExpectedResult())
        {
            throw PGJDBCDriver.s_PostgreSQLMessages.
                createGeneralException(PGJDBCMessageKey.PG_QUERY_MULTIPLE_COMMAND_EXECUTE_QUERY_ERR.name(),
                new String[]{m_query});
        }
        // A fatal exception recorded earlier makes every later execute fail the same way.
        if (null != m_fatalException)
        {
            throw m_fatalException;
        }

        int fetchSize;
        try
        {
            fetchSize = m_statement.getProperty(6).getInt();
        }
        catch (Exception e)
        {
            throw PGJDBCDriver.s_PostgreSQLMessages
                .createGeneralException(PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR.name(),
                    new String[]{"Fetch size retrieval failed", m_query}, e);
        }

        int maxRows;
        try
        {
            maxRows = m_statement.getProperty(2).getInt();
        }
        catch (Exception e)
        {
            throw PGJDBCDriver.s_PostgreSQLMessages
                .createGeneralException(PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR.name(),
                    new String[]{"Max rows retrieval failed", m_query}, e);
        }

        // The index is advanced before the work starts. The outer catch decrements it, so a failed
        // execute leaves it unchanged.
        m_currentExecuteIndex++;
        try
        {
            // Parameter bytes are built before the transaction lock is taken, so a conversion
            // failure never holds the lock.
            HashMap<PGMessagingContext, ArrayList<byte[][]>> paramSets = buildParameterSets(contexts);
            // By locking prior to the execution of the Query, we set our sights on ensuring that another
            // executing statement on the same thread/connection will not enter its execution stage until the
            // current execution stage has finished.
            Lock transLock = m_statement.getTransactionLock();
            transLock.lock();
            try
            {
                PGCoreUtils.TransactionVerb verb = PGCoreUtils.TransactionVerb.NONE;
                //The following call will throw an exception upon catching a cancel request
                checkCancelled();
                // The cancel check comes first, so a cancelled statement never submits a task or
                // computes a timeout.
                int queryTimeout = getQueryTimeout();


                final CallablePreparedOrAtomicExecuteTask task =
                    new CallablePreparedOrAtomicExecuteTask(m_client, m_contexts, m_queries, paramSets,
                        contexts.getCount(), maxRows, fetchSize, m_statement.getWarningListener(),
                        queryTimeout, ExecuteMode.BATCH, this);
                final Future<?> future = m_executor.submit(task);
                try
                {
                    // A timeout of 0 means wait without limit. Otherwise a TimeoutException
                    // triggers the timeout branch below.
                    if (0 != queryTimeout)
                    {
                        future.get(queryTimeout, TimeUnit.MILLISECONDS);
                    }
                    else
                    {
                        future.get();
                    }
                }
                catch (ExecutionException exe)
                {
                    // Only the exact ErrorException and GeneralException classes are matched here.
                    // A subclass falls through to the cancel-flag branches.
                    if (exe.getCause().getClass().equals(ErrorException.class))
                    {
                        ErrorException errorException = (ErrorException) exe.getCause();
                        String[] strArr = errorException.getMessageParams();
                        if (0 < strArr.length && strArr[0].toLowerCase().contains("cancelled"))
                        {
                            LogUtilities.logError("Query was cancelled", m_log);
                        }
                        throw errorException;
                    }
                    else if (exe.getCause().getClass().equals(GeneralException.class))
                    {
                        GeneralException genException = (GeneralException) exe.getCause();
                        String key = genException.getMessageKeyOrText();
                        // Connection loss is logged as such; the error is rethrown unchanged so callers
                        // see the original key, not a general batch error.
                        if (null != key && (key.equalsIgnoreCase("CHANNEL_SERVER_CLOSED") || key
                            .equalsIgnoreCase(PGJDBCMessageKey.PG_CONNECTION_LOST_ERR.name())))
                        {
                            LogUtilities.logError("Execution failed due to connection lost", m_log);
                        }
                        throw genException;
                    }
                    else if (!m_cancelCalledBeforeExecute)
                    {
                        throw PGJDBCDriver.s_PostgreSQLMessages
                            .createGeneralException(PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR.name(),
                                new String[]{"Batch execution failed ", m_query}, exe);
                    }
                    else
                    {
                        LogUtilities.logError("Cancel was called before query is in execution. Batch execution failed.", m_log);
                    }
                }
                catch (InterruptedException ie)
                {
                    // A server-side cancel is sent only while the statement is in its execution
                    // state. The contexts are flagged and the future is interrupted either way.
                    if (STMT_CANCEL_STATE_UPDATER.get(this))
                    {
                        m_client.cancelQuery(m_query);
                    }
                    for (PGMessagingContext context : m_contexts)
                    {
                        context.m_isCanceled.set(true);
                    }
                    if (null != future && !future.isDone())
                    {
                        boolean cancelled = future.cancel(true);

                        if (m_log.getLogLevel().equals(LogLevel.TRACE) || m_log.getLogLevel().equals(LogLevel.DEBUG))
                        {
                            LogUtilities.logDebug("Future result of batch execution was cancelled successfully: " + cancelled, m_log);
                        }
                    }
                    LogUtilities.logError("Query has been interrupted", m_log);
                    throw PGJDBCDriver.s_PostgreSQLMessages.
                        createGeneralException(PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR.name(),
                            new String[]{"Batch query execution has been interrupted and failed ", m_query}, ie);

                }
                catch (TimeoutException te)
                {
                    // On timeout the server query is always cancelled, unlike the interrupt path,
                    // because the task is known to be running.
                    m_client.cancelQuery(m_query);
                    for (PGMessagingContext context : m_contexts)
                    {
                        context.m_isCanceled.set(true);
                    }
                    if (null != future && !future.isDone())
                    {
                        boolean cancelled = future.cancel(true);

                        if (m_log.getLogLevel().equals(LogLevel.TRACE) || m_log.getLogLevel().equals(LogLevel.DEBUG))
                        {
                            LogUtilities.logDebug("Future result of batch execution was cancelled successfully: " + cancelled, m_log);
                        }
                    }

                    LogUtilities.logError("Query has timed out", m_log);
                    throw PGJDBCDriver.s_PostgreSQLMessages.
                        createGeneralException(PGJDBCMessageKey.PG_SOCKET_TIMEOUT_ERR.name(),
                            ExceptionType.TIME_OUT);
                }
                catch (Exception e)
                {
                    // This catch handles any other exception from waiting on the future. It
                    // follows the same rule: throw unless cancel came before execution.
                    if (!m_cancelCalledBeforeExecute)
                    {
                        throw PGJDBCDriver.s_PostgreSQLMessages
                            .createGeneralException(
                                PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR.name(),
                                new String[]{"Batch query execution failed ", m_query}, e);
                    }
                    else
                    {
                        LogUtilities.logError("Cancel was called before query is in execution. Batch query" +
                            " execution failed.", m_log);
                    }
                }

                // Contexts are indexed by query position, so this relies on m_contexts holding one
                // context per query in the same order. A query whose message carries a transaction
                // verb has its operation closed, and the statement is told about the verb.
                for (int i = 0; i < m_queries.size(); i++)
                {
                    PGMessagingContext messageContext = m_contexts.get(i);
                    verb = m_client.getTransactionVerbOfMessage(messageContext);
                    if (!(PGCoreUtils.TransactionVerb.NONE == verb))
                    {
                        m_contexts.get(i).closeOperation();
                        m_statement.notifyTransaction(verb);
                    }
                }
            }
            finally
            {
                if (null != transLock)
                {
                    transLock.unlock();
                }
            }
        }
        catch (Exception e)
        {
            // Undo the index increment. ErrorExceptions pass through unchanged; anything else is
            // wrapped with the prepare-execute key and keeps its cause.
            m_currentExecuteIndex--;
            if (e instanceof ErrorException)
            {
                throw (ErrorException) e;
            }
            ErrorException errorEx = PGJDBCDriver.s_PostgreSQLMessages
                .createGeneralException(PGJDBCMessageKey.PG_PREPARE_EXECUTE_ERR.name(), e.getMessage());
            errorEx.initCause(e);
            throw errorEx;
        }

        // Contexts are pushed to the statement and given socket-close listeners only after a
        // successful execute.
        m_statement.pushContexts(m_contexts);
        for (PGMessagingContext context : m_contexts)
        {
            context.addSocketCloseListener(this);
        }
    }

    /**
     * Create map to convert parameter metadata into parameter values.
     * Each execution context is converted to an arraylist of bytes where each element corresponds to another
     * parameter and the list of bytes is ordered so the first element corresponds to the first parameter.
     * The bytes are all converted to UTF-8.
     * Then each context is tagged with the array list of parameters.
     *
     * @param contexts
     * @return
     * @throws ParamAlreadyPushedException
     * @throws DefaultParamException
     * @throws ErrorException
     */
    private HashMap<PGMessagingContext, ArrayList<byte[][]>> buildParameterSets(ExecutionContexts contexts)
        throws ParamAlreadyPushedException, DefaultParamException, ErrorException
    {
        // Pick whatever rowset size since the metadata should be the same for all rows.
        int numParams = contexts.getMetadata().size();
        // The result is keyed by messaging context, and each value holds one list of encoded
        // values per row. With no parameters the returned map is empty.
        HashMap<PGMessagingContext, ArrayList<List<byte[]>>> mapOfParamValues = new HashMap<>(m_contexts.size());
        if (0 != numParams)
        {
            // Loop through the executions contexts, selecting one at a time...
            // Each context contains rows of input data
            Iterator<ExecutionContext> ec = contexts.contextIterator();
            int rowIndex = 0;
            while (ec.hasNext())
            {
                ExecutionContext context = ec.next();
                List<byte[]> parameterSet = null;
                for (ParameterInputValue param : context.getInputs())
                {
                    // For each parameter...
                    parameterSet = null;
                    PGParameterMetadata parameterMeta = (PGParameterMetadata)param.getMetadata();

                    // Grab the messaging context for this parameter
                    PGMessagingContext pgContext = parameterMeta.getContext();
                    // Get all the parameters for this messaging context
                    ArrayList<List<byte[]>> parameterSets = mapOfParamValues.get(pgContext);
                    // If none, then create it: one for each row
                    if (null == parameterSets)
                    {
                        parameterSets = new ArrayList<>(contexts.getCount());
                        mapOfParamValues.put(pgContext, parameterSets);
                    }
                    else if (rowIndex < parameterSets.size())
                    {
                        // This row's list exists once an earlier parameter of the row made it.
                        parameterSet = parameterSets.get(rowIndex);
                    }
                    if (null == parameterSet)
                    {
                        parameterSet = new ArrayList<>();
                        parameterSets.add(parameterSet);
                    }
                    // Values are appended in input order as UTF-8 bytes, so position i in a row is
                    // parameter i of that context's query.
                    parameterSet.add(PGDataTypeUtilities.toUTF8ByteArray(param.getData()));
                }
                rowIndex++;
            }
        }
        HashMap<PGMessagingContext, ArrayList<byte[][]>> returnMap = new HashMap<>();

        // Convert each ArrayList of bytes to arrays of bytes and store them in a new map
        for (Map.Entry<PGMessagingContext, ArrayList<List<byte[]>>> entry : mapOfParamValues.entrySet())
        {
            ArrayList<byte[][]> listOfParamValues = null;
            ArrayList<List<byte[]>> paramsPerContext = entry.getValue();
            // Walk through all the rows in a messaging context
            if (null != paramsPerContext)
            {
                for (List<byte[]> param : paramsPerContext)
                {
                    if (null != param)
                    {
                        // Allocate an ArrayList to store these rows
                        if (null == listOfParamValues)
                        {
                            listOfParamValues = new ArrayList<>();
                        }
                        // Build parameters for each row into a row
                        listOfParamValues.add(param.toArray(new byte[0][0]));
                    }
                }
            }
            // A context whose rows are all null maps to null, not to an empty list.
            returnMap.put(entry.getKey(), listOfParamValues);
        }
        return returnMap;
    }

    /**
     * Return a list of parameter metadata in order of metadata for each prepare statement submitted.
     * The parameter count for each messaging context is remembered for later retrieval.
     *
     * @return List of parameter metadata in order of metadata for each prepare statement submitted
     */
    @Override
    public ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        ArrayList<ParameterMetadata> listOfParamMetadata = new ArrayList<>();
        List<ParameterMetadata> listParamMetadata = null;
        int totalStoredProcCount = 0;
        for (PGMessagingContext context : m_contexts)
        {
            // For callable statements, the contexts and m_queries are walked in step, so the n-th
            // context gets the metadata of the n-th stored procedure call.
            if (m_statement.isCallableStatement())
            {
                // Check we haven't gone beyond the last query
                if (totalStoredProcCount < m_queries.size())
                {
                    ProcessedStatement call = m_queries.get(totalStoredProcCount);
                    listParamMetadata = getStoredProcParamMetadata(call, context);
                    totalStoredProcCount++;
                }
            }
            else
            {
                listParamMetadata = getMetadataForParameters(context);
            }
            // The per-context count recorded here is what getParamCountForContext returns later.
            // It is overwritten each time this method runs.
            m_parameterCountPerQuery.put(context, listParamMetadata.size());
            listOfParamMetadata.addAll(listParamMetadata);
        }
        return listOfParamMetadata;
    }

    /**
     * Get the number of params
     *
     * @return Number of parameters
     */
    @Override
    public int getNumParams() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        return m_totalParamCount;
    }

    /**
     * Cancel the query. If this statement is not in execution, the cancel request is ignored.
     */
    @Override
    public void cancelExecute() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        if (null != m_fatalException)
        {
            throw m_fatalException;
        }
        // Inside execution a server cancel is sent. Outside it, the flag makes a later execute
        // failure be logged instead of thrown. In both cases every context is marked cancelled.
        if (STMT_CANCEL_STATE_UPDATER.get(this))
        {
            m_client.cancelQuery(m_query);
        }
        else
        {
            if ((m_log.getLogLevel().equals(LogLevel.TRACE) || m_log.getLogLevel().equals(LogLevel.DEBUG)))
            {
                LogUtilities.logDebug("Cancel was ignored because statement is not in execute", m_log);
            }
            m_cancelCalledBeforeExecute = true;
        }
        for (PGMessagingContext context : m_contexts)
        {
            context.m_isCanceled.set(true);
        }
    }

    /**
     * Retrieve the number of parameters for a given messaging context
     *
     * @param context Messaging context
     * @return Total number of parameters for that messaging context
     */
    @Override
    protected int getParamCountForContext(PGMessagingContext context)
    {
        // This returns a value only for contexts seen by getMetadataForParameters.
        return m_parameterCountPerQuery.get(context);
    }

    /**
     * Prepare a statement for execution. This code must be executed in constructor so diagnostics can be retrieved
     * after constructor is called. This allows prepare errors to be returned at construction time.
     *
     * @throws ErrorException
     */
    private void createMessagingContexts() throws ErrorException
    {
        // Each executor gets its own single-thread pool, and the shared counter gives each pool
        // thread a distinct name.
        m_executor = Executors.newSingleThreadExecutor(new PGThreadFactory(s_threadPoolName + s_threadPoolCounter.getAndIncrement()));
        if (!m_isDirectExecute)
        {
            // Prepares are sent here, during construction, so prepare errors surface when the
            // executor is created.
            boolean isMultipleQueries = m_queries.size() > 1;
            // Create and send prepare statements
            for (ProcessedStatement query : m_queries)
            {
                PGMessagingContext context = m_client
                    .prepareStatement(query.getStatementText(), m_statement.getWarningListener(), isMultipleQueries,
                        true);
                context.addSocketCloseListener(this);
                // Every context starts as non-final, then only the last one is marked final. This
                // needs at least one query when this is not a direct execute.
                context.setFinalCommandInBatch(false);
                m_contexts.add(context);
                // The total parameter count adds up the counts of all processed statements, in
                // query order.
                m_totalParamCount+=query.getParamCount();
            }
            m_contexts.get(m_contexts.size() - 1).setFinalCommandInBatch(true);
        }
        // Contexts are pushed even when the list is empty, which is the direct-execute case.
        m_statement.pushContexts(m_contexts);
    }
}
