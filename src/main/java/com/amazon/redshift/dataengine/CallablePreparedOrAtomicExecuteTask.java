/*
 * Runs one execution on a thread pool, either a single prepared statement or an atomic batch, by
 * handing the stored arguments to the PGClient and then having the client check the outcome. Each
 * constructor fills only the fields its mode needs, and call() branches on the mode it was given,
 * so a mode other than PREPARED or BATCH does no work. In both branches the owning executor is
 * marked as in execution once the client's execute call returns and before errors are checked. The
 * result is always true; a failure reaches the Future only as a thrown exception.
 */
package com.amazon.redshift.dataengine;

import com.amazon.antlr4.sql.escaper.ProcessedStatement;
import com.amazon.redshift.ExecuteMode;
import com.amazon.redshift.client.PGClient;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogLevel;
import com.amazon.support.LogUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Task to be submitted to Thread Pool for prepared or Atomic execution to get job started and have a future reference
 * for status of the task.
 */
public class CallablePreparedOrAtomicExecuteTask implements Callable<Boolean>
{
    private PGClient m_client;

    private List<ProcessedStatement> m_statements;

    private List<PGMessagingContext> m_contexts;

    /**
     * Parameter arrays per messaging context, set only by the batch constructor; it stays null for
     * a prepared task.
     */
    private HashMap<PGMessagingContext, ArrayList<byte[][]>> m_paramSets = null;

    /**
     * Values for the single prepared execution, set only by the prepared constructor; it stays
     * null for a batch task.
     */
    private byte[][] m_parameterValues = null;

    /**
     * Count passed through to the client's atomic execution; the prepared constructor leaves it at
     * 0.
     */
    private int m_numberOfParameterSets;

    private int m_fetchSize;

    private int m_maxRows;

    /**
     * Set only by the batch constructor, so a prepared task has no warning listener.
     */
    private IWarningListener m_stmtWarningListener;

    private int m_queryTimeoutMs;

    private ExecuteMode m_mode;

    /**
     * Set only by the prepared constructor; a batch task keeps the default false, and the batch
     * call never reads it.
     */
    private boolean m_disableBRM;

    private PGAbstractQueryExecutor m_queryExecutor;

    // Used to execute prepared statements
    CallablePreparedOrAtomicExecuteTask(PGClient client,
                                               List<PGMessagingContext> contexts,
                                               byte[][] paramValues,
                                               int maxRows,
                                               int fetchSize,
                                               int queryTimeoutMs,
                                               boolean disableBRM,
                                               ExecuteMode mode,
                                               PGAbstractQueryExecutor executor)
    {
        m_client = client;
        m_contexts = contexts;
        m_parameterValues = paramValues;
        m_fetchSize = fetchSize;
        m_maxRows = maxRows;
        m_queryTimeoutMs = queryTimeoutMs;
        m_mode = mode;
        m_disableBRM = disableBRM;
        m_queryExecutor = executor;
    }

    // Used to execute atomic (batch) statements
    CallablePreparedOrAtomicExecuteTask (PGClient client,
                                     List<PGMessagingContext> contexts,
                                     List<ProcessedStatement> processedStatements,
                                     HashMap<PGMessagingContext, ArrayList<byte[][]>> paramSets,
                                     int numOfParamSets,
                                     int maxRows,
                                     int fetchSize,
                                     IWarningListener warningListener,
                                     int queryTimeoutMs,
                                     ExecuteMode mode,
                                     PGAbstractQueryExecutor executor)
    {
        m_client = client;
        m_contexts = contexts;
        m_paramSets = paramSets;
        m_numberOfParameterSets = numOfParamSets;
        m_statements = processedStatements;
        m_fetchSize = fetchSize;
        m_maxRows = maxRows;
        m_stmtWarningListener = warningListener;
        m_queryTimeoutMs  = queryTimeoutMs;
        m_mode = mode;
        m_queryExecutor = executor;
    }

    @Override
    public Boolean call() throws Exception
    {
        if (m_mode.equals(ExecuteMode.PREPARED))
        {
            // A prepared task executes only the first context, so the list must hold at least one
            // entry or get(0) throws.
            PGMessagingContext context = m_contexts.get(0);
            m_client.executePreparedStatement(context,
                                              m_fetchSize, 
                                              m_maxRows, 
                                              m_disableBRM, 
                                              m_parameterValues, 
                                              m_queryTimeoutMs, 
                                              false);
            // Placed before error handling, so the flag is set even when
            // handleErrorsPrepareExecute then throws.
            m_queryExecutor.setStmtInQueryState();
            // Only builds the message at TRACE or DEBUG level; at other levels the query text is
            // never concatenated.
            if (m_client.getClientLogger().isEnabled() && (m_client.getClientLogger().getLogLevel().equals(LogLevel.TRACE) || m_client.getClientLogger().getLogLevel().equals(LogLevel.DEBUG))) 
            {       
                LogUtilities.logDebug("Prepared query execution got to error checking for query: " + context.m_query, m_client.getClientLogger());        
            }
            m_client.handleErrorsPrepareExecute(context);
        }
        else if (m_mode.equals(ExecuteMode.BATCH))
        {            
            boolean columnsIsNullCase = false;
            // An empty context list is the only trigger for the columns-is-null path, and the flag
            // is fixed here, before execution.
            if (0 == m_contexts.size())
            {
                columnsIsNullCase = true;    
            }
            m_client.executeAtomicStatement(m_contexts,
                                            m_statements,
                                            m_paramSets,
                                            m_numberOfParameterSets,
                                            m_maxRows,
                                            m_fetchSize,
                                            m_stmtWarningListener,
                                            m_queryTimeoutMs,
                                            false);
            // As in the prepared branch, the flag is set once the atomic call returns and before
            // its errors are checked.
            m_queryExecutor.setStmtInQueryState();
            if (m_client.getClientLogger().isEnabled() && (m_client.getClientLogger().getLogLevel().equals(LogLevel.TRACE) || m_client.getClientLogger().getLogLevel().equals(LogLevel.DEBUG)))
            {
                // Reads the first statement, so with debug logging on, an empty statement list
                // throws here.
                LogUtilities.logDebug("Batch query execution got to error checking for the batch starting with query: " + m_statements.get(0).getStatementText(), m_client.getClientLogger());
            }
            // Receives the flag so error checking knows the batch started with no contexts.
            m_client.handleAtomicStmtErrors(m_contexts, columnsIsNullCase);

            if (columnsIsNullCase) 
            {
                // Builds a result set for each context the list holds at this point; if it is
                // still empty, nothing is created.
                for (PGMessagingContext context : m_contexts) 
                {
                    context.m_columnsIsNullResultSet = m_client.createColumnsIsNullResultSet(context);        
                }
            }
        }

        // Reached only when no step threw, which the caller sees through the Future's result.
        return true;
    }

}
