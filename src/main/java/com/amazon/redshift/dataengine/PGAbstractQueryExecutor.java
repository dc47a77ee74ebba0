package com.amazon.redshift.dataengine;

import com.amazon.antlr4.sql.escaper.AbstractStoredProcedureHelper;
import com.amazon.antlr4.sql.escaper.ProcessedStatement;
import com.amazon.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.dsi.dataengine.utilities.ParameterInputValue;
import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.exceptions.BadDefaultParamException;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.jdbc.communications.interfaces.SocketCloseListener;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGClient;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.core.PGJDBCStatement;
import com.amazon.redshift.dataengine.metadata.PGParameterMetadata;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogLevel;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.math.BigInteger;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * A IQueryExecutor for Postgres.
 *
 */
public abstract class PGAbstractQueryExecutor implements IQueryExecutor, SocketCloseListener
{
    /**
     * Messaging contexts of the queries being executed. A query that was broken down
     * (e.g. because of PL/PgSQL) has one messaging context per part.
     */
    protected List<PGMessagingContext> m_contexts = new ArrayList<>();

    /**
     * -1 until an execution sets it; passed as is to PGExecutionResults.
     */
    protected int m_currentExecuteIndex = -1;

    protected boolean m_isDirectExecute = false;

    /**
     * The execution results built up against the md objects
     */
    protected ExecutionResults m_results;

    protected PGClient m_client;

    protected ILogger m_log;

    /**
     * Reference back to the owning statement
     */
    protected PGJDBCStatement m_statement;

    /**
     * Stores the exception that caused the socket to be closed
     */
    protected ErrorException m_fatalException = null;

    /** Socket timeout in milliseconds used for the Stream that holds results */
    protected int m_socketTimeoutMS;

    /** A flag to indicate if execution results need to be number or array of rows affected */
    protected boolean m_rowCountArrayExpected = false;

    /**
     * This hold parameter information that was set by the consumer code of DataEngine {@code IQueryExecutor}
     */
    private Map<Integer, TypeMetadata> m_setParameterMetadata = null;

    /**
     * Key is the messaging Context, while value is the list of local indexes of its numeric parameters.
     * Local indexes are the 0-based positions of parameters in the particular messaging context
     */
    private Map<PGMessagingContext, List<Integer>> m_numericParamIndxs = new LinkedHashMap<>();

    /**
     * This will be filled up with OIDs of parameters in all messaging contexts
     */
    private List<Integer> m_parameterOIDs = new ArrayList<>();

    /**
     * Starts true and is passed to PGExecutionResults with every result built.
     */
    protected boolean m_prepareStage = true;

    /**
     * Query prefix used to fetch a refcursor in chunks
     */
    private static final String FETCH_REFCURSOR_QUERY = "FETCH 1000 from ";

    private static final String FETCH_ALL_REFCURSOR_QUERY = "FETCH All from ";

    private static final String FETCH_CLUSTER_NODE_NUM = "select count(distinct node) from stv_slices;";

    /**
     *  Thread Pool for async execution
     */
    protected ExecutorService m_executor;

    protected static final String s_threadPoolName = "PGThreadPool";

    /**
     *  Thread Counter for async execution
     */
    protected static AtomicInteger s_threadPoolCounter = new AtomicInteger(0);

    // Volatile allows changes to be seen by other threads
    private  volatile Boolean m_isQueryInExecute;

    /**
     * The updater requires m_isQueryInExecute to stay a volatile, non-static Boolean field with
     * exactly this name.
     */
    protected static final AtomicReferenceFieldUpdater<PGAbstractQueryExecutor, Boolean> STMT_CANCEL_STATE_UPDATER = 
            AtomicReferenceFieldUpdater.newUpdater(PGAbstractQueryExecutor.class, Boolean.class, "m_isQueryInExecute");

    protected boolean m_cancelCalledBeforeExecute;

    /**
     * Returns the number of parameters of the given messaging context.
     */
    protected abstract int getParamCountForContext(PGMessagingContext context);

    /**
     * A stored socket failure is thrown before any cancel is sent. The cancel goes to the server
     * first, then every context is flagged so checkCancelled stops later steps.
     */
    @Override
    public void cancelExecute() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);

        if (null != m_fatalException)
        {
            throw m_fatalException;
        }

        m_client.cancelQuery();

        for (PGMessagingContext context : m_contexts)
        {
            context.m_isCanceled.set(true);
        } 
    }

    /**
     * Resets the flags set by cancelExecute; otherwise checkCancelled would reject the next
     * execution.
     */
    @Override
    public void clearCancel()
    {
        LogUtilities.logFunctionEntrance(m_log);

        for (PGMessagingContext context : m_contexts) {
            context.m_isCanceled.set(false);
        }
    }

    @Override
    public void clearPushedParamData() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
    }

    /**
     * Each context is unregistered as a socket listener so a later socket close no longer updates
     * this executor.
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(m_log);

        for (PGMessagingContext context : m_contexts)
        {
            context.closeOperation();

            context.removeSocketCloseListener(this);

        }

        // shut down the thread pool
        shutdownScheduler();

        m_results = null;
    }

    @Override
    public void finalizePushedParamData() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
    }

    /**
     * 
     * Returns results to Driver core.
     * 
     */
    @Override
    public ExecutionResults getResults() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);

        // The fatal exception is never cleared here, so every later call throws it again.
        if (null != m_fatalException)
        {
            throw m_fatalException;
        }

        if (null == m_contexts)
        {
            return null;
        }

        // The mode is read from the first context only; at least one context is required, since
        // get(0) on an empty list throws IndexOutOfBoundsException.
        if (m_contexts.get(0).m_multipleParameterSetsMode)
        {
            m_results = new PGMultipleParameterSetsExecutionResults(m_contexts, m_log, m_socketTimeoutMS);
        }
        else 
        {
            m_results = new PGExecutionResults(m_contexts, m_currentExecuteIndex, m_log, m_statement.getExpectedResult(), m_socketTimeoutMS, m_rowCountArrayExpected, m_prepareStage);
        }

        return m_results;
    }

    /**
     * Applies only to non-callable statements. The first call keeps paramTypeMap by reference, not
     * a copy, and always reprepares; later calls reprepare only when a numeric parameter's type
     * differs from the stored one.
     */
    @Override
    public void pushMappedParamTypes(Map<Integer,TypeMetadata> paramTypeMap) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);

        // only applies to non-callable statements
        if (false == m_statement.isCallableStatement())
        {
            boolean reprepare = false;
            boolean compareExistingTypes = true;
            // On first attempt to set types
            if (null == m_setParameterMetadata)
            {
                reprepare = true;
                compareExistingTypes = false;
                m_setParameterMetadata = paramTypeMap;
            }

            PGParameterMetadata paramMetadata = null;

            // If a numeric parameter's type changes then the statement gets re-prepared on the server.
            int seq = 0;
            // seq is the sum of parameter counts of the contexts already visited in this loop, in
            // the order the contexts were described, turning a local index into a position in
            // m_parameterOIDs and a key of the type maps, which number the statement's
            // parameters. Example: after contexts with 2 and 3 parameters, local index 1 is
            // position 6.
            for (Map.Entry<PGMessagingContext, List<Integer>> queriesParamIndices : m_numericParamIndxs.entrySet())
            {
                PGMessagingContext origin = queriesParamIndices.getKey();
                List<Integer> indices = queriesParamIndices.getValue();

                for (int localIndex : indices)
                {
                    // paramTypeMap must hold every numeric parameter; a missing key gives a
                    // NullPointerException.
                    short typeInUserCode = paramTypeMap.get(seq + localIndex).getType();
                    short typeInCurrentSettings = m_setParameterMetadata.get(seq + localIndex).getType();

                    // if parameter type is same for both ways then don't do anything
                    if (false == compareExistingTypes || typeInUserCode != typeInCurrentSettings)
                    {
                        reprepare = true;
                        TypeMetadata typeMetadata = paramTypeMap.get(seq + localIndex);
                        m_setParameterMetadata.put(seq + localIndex, typeMetadata);

                        // Convert SQL type to Postgres OIDs
                        int pgOid = PGDataTypeUtilities.SQLTypeToOid(typeMetadata.getType());

                        // The OID list keeps the real type; only the described metadata is
                        // switched to varchar below.
                        m_parameterOIDs.set(seq + localIndex, pgOid);
                        
                        // Parameter metadata of a numeric (OID 1700) parameter is described as varchar (OID 1043)
                        if(1700 == pgOid) {
                            pgOid = 1043;
                        } 
                        paramMetadata = PGDataTypeUtilities.createParameter(pgOid, localIndex, origin);
                        origin.m_parameterMetadata.set(localIndex, paramMetadata);
                    }
                }

                seq += origin.m_parameterMetadata.size();
            }

            // If there's no type change then don't let prepared statement (re)prepard
            if (reprepare)
            {
                try
                {
                    int paramCount = 0;

                    int indexLocal = 0;
                    int pgIndex = 0;
                    // Checked once before any reprepare is sent; a cancel after this point does
                    // not stop the loop.
                    checkCancelled();
                    for (PGMessagingContext context : m_contexts)
                    {
                        // TODO: what if query is broken down from a PLPG Block but has 
                        // dollar parameters also
                        ParameterMetadata[] pgParams = null;

                        paramCount = this.getParamCountForContext(context);

                        if (0 != paramCount)
                        {
                            List<Integer> parameterOids = new ArrayList<>();
                            // indexLocal runs across all contexts in m_contexts order, so the OIDs
                            // must have been collected in that same order.
                            for (int i = 0; i < paramCount; i++)
                            {
                                parameterOids.add(m_parameterOIDs.get(indexLocal));
                                indexLocal++;
                            }

                            m_client.reprepareStatement(context, parameterOids, m_statement.getWarningListener());
                        }
                    }
                }
                catch (ErrorException e)
                {
                    // Forgetting the stored types makes the next call treat itself as the first
                    // and reprepare everything.
                    m_setParameterMetadata = null;
                    throw e;
                }
            }
        }
    }

    @Override
    public void pushParamData(int index, ParameterInputValue paramInputValue) throws BadDefaultParamException, ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, index, paramInputValue);
    }

    /**
     * Returns the result set for a refcursor. If the cluster has multiple nodes, all data is fetched
     * at once into a single message context. If it has a single node, data is fetched in chunks
     * into multiple message contexts.
     * @param cursorName name of the refcursor
     * @return result set with the data of the refcursor
     * @throws ErrorException if the node count can't be retrieved or the refcursor can't be fetched
     */
    public PGResultSet getResultSetForRefCursor(String cursorName) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);

        // The node count decides the fetch strategy: more than one node uses one FETCH ALL,
        // exactly one uses repeated chunked FETCHes.
        PGMessagingContext countNodesCtx = m_client.directExecute(FETCH_CLUSTER_NODE_NUM, false, 0, 0, m_statement.getWarningListener(), false, 0);
        PGResultSet nodeCountResultSet = new PGResultSet(countNodesCtx, m_log);
        DataWrapper wrapper = new DataWrapper();
        if (nodeCountResultSet.moveToNextRow())
        {
            nodeCountResultSet.getData(0, 0, 0, wrapper);
            try {
                BigInteger nodeNum = wrapper.getBigInt();
                PGResultSet resultSet;
                if (null != nodeNum && nodeNum.compareTo(BigInteger.ONE) > 0)
                {
                    // The cluster has multiple nodes. Fetch all data from cursor.
                    PGMessagingContext context = m_client.directExecute(FETCH_ALL_REFCURSOR_QUERY + cursorName, false, 0, 0, m_statement.getWarningListener(), false, 0);
                    resultSet = new PGResultSet(context, m_log);
                }
                else if (null != nodeNum && 0 == nodeNum.compareTo(BigInteger.ONE))
                {
                    // The cluster has a single node. Fetch data from cursor in chunks.
                    List<PGMessagingContext> messagingContextList = new ArrayList<>();
                    PGMessagingContext context = m_client.directExecute(FETCH_REFCURSOR_QUERY + cursorName, false, 0, 0, m_statement.getWarningListener(), false, 0);
                    messagingContextList.add(context);

                    // Fetches until a chunk returns no rows. The empty final chunk is dropped, but
                    // the first context is always kept, even if empty.
                    while (0 != context.m_dataRowCount)
                    {
                        context = m_client.directExecute(FETCH_REFCURSOR_QUERY + cursorName, false, 0, 0, m_statement.getWarningListener(), false, 0);
                        if (0 != context.m_dataRowCount)
                        {
                            messagingContextList.add(context);
                        }
                    }

                    resultSet = new PGMultiMessagingContextResultSet(messagingContextList, m_log);
                }
                else
                {
                    throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_FETCH_REFCURSOR_ERR);
                }

                return resultSet;
            } catch (IncorrectTypeException e) {
                // Raised when the count value can't be read as a big integer.
                throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_CLUSTER_NUMBER_RETRIEVE_ERR);
            }
        }
        else
        {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_CLUSTER_NUMBER_RETRIEVE_ERR);
        }

    }

    @Override
    public void socketClosed(ErrorException exception)
    {
        // Only stored; the next cancelExecute or getResults throws it.
        m_fatalException = exception;
    }

    /**
     * Returns arrayList of the offsets for output parameters
     * @return ArrayList
     */
    public ArrayList<Integer> getOutputIndices()
    {
        // Created lazily; getStoredProcParamMetadata appends 1-based parameter positions to it.
        if (null == m_outputIndices)
        {
            m_outputIndices = new ArrayList<>();
        }

        return m_outputIndices;
    }

    /**
     * Marks the statement as being in execute State
     */
    public void setStmtInQueryState()
    {
        // Set through the updater so the write is visible to other threads reading the volatile
        // field.
        PGAbstractQueryExecutor.STMT_CANCEL_STATE_UPDATER.set(this, true);
    }

    /**
     * Gets metadata for parameters for messaging Context.
     * 
     * @param context messaging context of the query
     * @return list of ParameterMetadata containing metadata for parameters
     */
    protected List<ParameterMetadata> getMetadataForParameters(PGMessagingContext context) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);

        List<ParameterMetadata> metadata = new ArrayList<>();

        // An existing list for the context is reused, so new numeric indices are added to the
        // earlier ones.
        List<Integer> paramIndxs = m_numericParamIndxs.get(context);

        if (null == paramIndxs)
        {
            paramIndxs = new ArrayList<>();
        }

        m_parameterOIDs.addAll(context.m_parameterOids);

        ParameterMetadata md = null;

        if (m_statement.isCallableStatement())
        {
            PGParameterMetadata outputmd;

            if (null != context.getRowDescription())
            {
                // The output type comes from the first field of the row description; without a row
                // description it is VARCHAR.
                int type = PGDataTypeUtilities.oidToSQLType(context.getRowDescription().getFieldDescriptions()[0].getDataTypeObjectID());
                outputmd = new PGParameterMetadata(1, ParameterType.OUTPUT, type, context);               
            }
            else
            {
                outputmd = new PGParameterMetadata(1, ParameterType.OUTPUT, Types.VARCHAR, context);
            }
          
            // The return value takes position 1, so each parameter number shifts up by one. The
            // numeric index still uses the unshifted number: parameter 2 becomes 3 and local index
            // 1 is recorded.
            if (m_statement.hasReturnQuestionMark())
            {
                // If question mark return declared then the first parameter will be return
                metadata.add(outputmd);
                for (ParameterMetadata metadatum : context.m_parameterMetadata)
                {
                    int originalParameterNumber = metadatum.getParameterNumber();
                    md = new PGParameterMetadata(originalParameterNumber + 1,
                            metadatum.getParameterType(), 
                            metadatum.getTypeMetadata().getType(), 
                            context);

                    // Keep listed of numeric parameters using their number
                    if ((Types.NUMERIC == md.getTypeMetadata().getType()) 
                            || (Types.DECIMAL == md.getTypeMetadata().getType()))
                    {
                        paramIndxs.add(originalParameterNumber - 1);
                    }

                    metadata.add(md);
                }
            }
            else
            {
                if (0 < context.m_parameterMetadata.size())
                {
                    int index = 0;
                    for (; index < context.m_parameterMetadata.size(); index++)
                    {
                        ParameterMetadata metadatum = context.m_parameterMetadata.get(index);

                        int originalParameterNumber = metadatum.getParameterNumber();
                        md = new PGParameterMetadata(originalParameterNumber + 1, 
                                metadatum.getParameterType(), 
                                metadatum.getTypeMetadata().getType(), 
                                context);

                        if ((Types.NUMERIC == md.getTypeMetadata().getType()) 
                                || (Types.DECIMAL == md.getTypeMetadata().getType()))
                        {
                            paramIndxs.add(originalParameterNumber - 1);
                        }

                        metadata.add(md);
                    }

                    // Fall back to the output parameter if no metadata was added
                    if (metadata.isEmpty())
                    {
                        metadata.add(outputmd);
                    }
                }
            }
        }
        else
        {
            int totalParams = context.m_parameterMetadata.size();
            for (int i = 0; i < totalParams; i++)
            {
                md = context.m_parameterMetadata.get(i);

                int originalParameterNumber = md.getParameterNumber();

                if ((Types.NUMERIC == md.getTypeMetadata().getType()) 
                        || (Types.DECIMAL == md.getTypeMetadata().getType()))
                {
                    paramIndxs.add(originalParameterNumber - 1);
                }
            }

            // The context's own list is returned, not a copy, so changes by the caller reach the
            // context.
            metadata = context.m_parameterMetadata;
        }

        m_numericParamIndxs.put(context, paramIndxs);

        return metadata;
    }

    protected void checkCancelled() throws ErrorException
    {
        for (PGMessagingContext context : m_contexts)
        {
            if (context.m_isCanceled.get())
            {
                throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_QUERY_CANCELLED.name());
            }
        }
    }

    /**
     * Converts seconds to milliseconds, e.g. 30 becomes 30000. Any exception is logged and 0 is
     * returned.
     */
    protected int getQueryTimeout()
    {
        try
        {
            // statement property 3 holds the query timeout in seconds
            return (m_statement.getProperty(3).getInt() * 1000);
        }
        catch (Exception e)
        {
            // Timeout disabled
            LogUtilities.logError(e, m_log);
        }

        return 0;
    }

    /**
     * Positions are 1-based through the pre-increment. Every non-input parameter is appended to
     * the output indices on each call.
     */
    protected List<ParameterMetadata> getStoredProcParamMetadata(ProcessedStatement processedStatement, PGMessagingContext msgContext) throws ErrorException
    {
        List<ParameterMetadata> params = new ArrayList<>();

        List<AbstractStoredProcedureHelper.ParamInfo> paramInfos = processedStatement.getParamInfos();
        if (null != paramInfos)
        {
            int num = 0;
            for (AbstractStoredProcedureHelper.ParamInfo paramInfo : paramInfos)
            {
                ParameterType paramType = ParameterType.getEnumByValue(paramInfo.getParamMode());
                PGParameterMetadata data = PGDataTypeUtilities.createParameter(paramInfo.getParamTypeOID().intValue(), paramType, ++num, msgContext);
                data.setName(paramInfo.getParamName());
                params.add(data);

                if (ParameterType.INPUT != data.getParameterType()) 
                {
                    getOutputIndices().add(num);
                }
            }
        }

        return params;
    }
    
    /**
     * Shuts down the existing thread pool if any
     */
    private synchronized void shutdownScheduler() 
    {
        LogUtilities.logFunctionEntrance(m_log);

        if (null != m_executor) 
        {
            // shutdownNow interrupts running tasks. The wait is capped at one second and its
            // result is only logged; an interruption is logged, not rethrown.
            m_executor.shutdownNow();

            try 
            {
                boolean success = m_executor.awaitTermination(1, TimeUnit.SECONDS);

                if (m_log.getLogLevel().equals(LogLevel.TRACE) || m_log.getLogLevel().equals(LogLevel.DEBUG)) 
                {
                    LogUtilities.logDebug("Thread pool shutdown succeeded: " + success, m_log);
                }

            } 
            catch (InterruptedException e) 
            {
                LogUtilities.logError("Shutting down thread pool failed ", m_log);
            }

        }
    }

    /**
     * Offsets of output parameters
     */
    private ArrayList<Integer> m_outputIndices;
}
