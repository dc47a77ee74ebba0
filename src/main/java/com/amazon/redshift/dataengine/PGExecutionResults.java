/*
 * Turns the messages received on each messaging context into the execution results of one
 * statement run, reading the contexts in list order. For each context it consumes a waiting
 * ErrorResponse, reads ReadyForQuery for prepared statements not yet synced, then classifies the
 * reply: an empty result (NoData), a result set (a row description with fields), or otherwise a
 * rowcount. Rowcounts are either added one per context or, when separate counts are not expected,
 * summed into a single rowcount in the finally block. An ErrorException from one context becomes
 * an error result and the next context is still read; other failures are rethrown.
 */
package com.amazon.redshift.dataengine;

import com.amazon.dsi.dataengine.impl.DSIErrorResult;
import com.amazon.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.amazon.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.client.messages.inbound.CommandComplete;
import com.amazon.redshift.client.messages.inbound.ErrorResponse;
import com.amazon.redshift.core.PGCoreUtils;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents the execution results for a PGJDBCStatement
 */
@SuppressWarnings({"nullness", "signedness"})
public class PGExecutionResults extends ExecutionResults
{

    // Used for debug and fatal logging in buildRowCount and handed to every PGResultSet built
    // here.
    private final ILogger m_log;

    /**
     * Constructor
     *
     * @param contexts
     * @param executeIndex
     * @param log
     * @param expectedResult
     * @param socketTimeoutMS
     * @param areRowCountsExpected
     * @param ignoreAll
     * @throws ErrorException
     */
    public PGExecutionResults(List<PGMessagingContext> contexts, int executeIndex, ILogger log,
        ExpectedResult expectedResult, int socketTimeoutMS, boolean areRowCountsExpected, boolean ignoreAll)
        throws ErrorException
    {
        m_log = log;
        // Stays null until the first rowcount that must be aggregated, so when none are collected
        // no summed rowcount is added at the end.
        List<ExecutionResult> batchedRowCounts = null;
        try
        {
            for (PGMessagingContext context : contexts)
            {
                try
                {
                    boolean finished = false;
                    // Every branch, including the ErrorException catch, sets finished, so the body
                    // runs once per context and each context adds at most one result of its own.
                    while (!finished)
                    {
                        try
                        {
                            // If we have an error message waiting, consume it
                            if (context.m_totalMessageCount > context.m_currentMessageCount)
                            {
                                // Only an ErrorResponse at the head of the queue is taken here;
                                // any other pending message is left for the checks below.
                                if (context.peekNextMessage(socketTimeoutMS) instanceof ErrorResponse)
                                {
                                    context.getErrorResponse();
                                }
                            }
                            // A prepared statement whose pipelined ReadyForQuery has not been seen
                            // yet reads it first, before the reply is classified.
                            if (context.m_isPreparedStatement && null == context.m_readyForQueryFromPipelineForPrepare)
                            {
                                context.getReadyForQuery();
                            }
                            // Check for an empty result and process
                            if (null != context.getNoData())
                            {
                                // With ignoreAll each empty result becomes a zero rowcount
                                // immediately, without reading ReadyForQuery and without joining
                                // the aggregated total.
                                if(ignoreAll)
                                {
                                    addExecutionResult(new ExecutionResult(new DSISimpleRowCountResult(0)));
                                    finished = true;
                                    continue;
                                }
                                context.getReadyForQuery();

                                // When the caller does not expect one count per statement, the
                                // count is held back and summed in the finally block; for example,
                                // contexts reporting 2 and 3 rows yield a single rowcount of 5.
                                if (!areRowCountsExpected)
                                {
                                    // This rowcount will be aggregated with other rowcounts
                                    if (null == batchedRowCounts)
                                    {
                                        batchedRowCounts = new ArrayList<>();
                                    }
                                    batchedRowCounts.add(buildRowCount(expectedResult, context));
                                    finished = true;

                                }
                                else
                                {
                                    addExecutionResult(buildRowCount(expectedResult, context));
                                    finished = true;
                                }
                                // Check for a proper resultset
                            }
                            else if (null != context.getRowDescription()
                                && context.getRowDescription().getNumberOfFields() > 0)
                            {
                                addExecutionResult(
                                    buildResultSet(expectedResult, context));
                                finished = true;
                                //Else this is a rowcount
                            }
                            else
                            {
                                if (!areRowCountsExpected)
                                {
                                    if (null == batchedRowCounts)
                                    {
                                        batchedRowCounts = new ArrayList<>();
                                    }
                                    batchedRowCounts.add(buildRowCount(expectedResult, context));
                                    finished = true;

                                }
                                else
                                {
                                    addExecutionResult(buildRowCount(expectedResult, context));
                                    finished = true;
                                }
                            }
                        }
                        catch (ErrorException ee)
                        {
                            // The error is added as a result and the next context read, so callers
                            // see it among the results.
                            DSIErrorResult errorResult = new
                                DSIErrorResult(ee);
                            // The second ExecutionResult argument is false when only a rowcount is
                            // expected or the context reported NoData, and true otherwise; an
                            // error that happens to be thrown while checking getNoData here
                            // propagates to the outer catch.
                            if (ExpectedResult.SingleRowCount == expectedResult ||  null != context.getNoData())
                            {
                                addExecutionResult(new ExecutionResult(errorResult, false));
                            }
                            else
                            {
                                addExecutionResult(new ExecutionResult(errorResult, true));
                            }
                            finished = true;
                        }
                    }
                }
                catch (Exception e)
                {
                    // A fatal exception recorded on the context takes precedence over the
                    // exception that was caught; a non-ErrorException is wrapped as a general
                    // connection error.
                    ErrorException exception = context.receivedFatalException();
                    if(null != exception)
                    {
                        throw exception;
                    }
                    if (e instanceof ErrorException)
                    {
                        throw (ErrorException) e;
                    }
                    throw PGJDBCDriver.s_PostgreSQLMessages
                        .createGeneralException(PGJDBCMessageKey.CONN_GENERAL_ERR.name(), e);
                }
            }
        }
        finally
        {
            // The finally block runs on both normal and exceptional exit; with ignoreAll no
            // aggregate rowcount is ever appended.
            if(ignoreAll)
            {
                return;
            }
            else if (!areRowCountsExpected && null != batchedRowCounts)
            {
                // Error results in the batch are skipped because they are not
                // DSISimpleRowCountResult; for counts 4, an error, and 6 the total is 10.
                long totalRowCount = 0;
                for (ExecutionResult result : batchedRowCounts)
                {
                    if (result.getResult() instanceof DSISimpleRowCountResult)
                    {
                        long newRows = ((DSISimpleRowCountResult) result.getResult()).getRowCount();
                        // A sum that would overflow is pinned at Long.MAX_VALUE instead of
                        // wrapping to a negative count.
                        if (PGCoreUtils.willAdditionOverflow(totalRowCount, newRows))
                        {
                            totalRowCount = Long.MAX_VALUE;
                        }
                        else
                        {
                            totalRowCount += newRows;
                        }
                    }

                }
                // The aggregate is appended after any result sets or error results that were added
                // directly, so it comes last in the results.
                addExecutionResult(new ExecutionResult(new DSISimpleRowCountResult(totalRowCount)));
            }
        }
    }

    /**
     * Build a result set
     *
     * @param expectedResult
     * @param context
     * @return
     */
    private ExecutionResult buildResultSet(ExpectedResult expectedResult, PGMessagingContext context)
    {
        ExecutionResult result;
        // When the statement may only produce a rowcount, a result set is reported as a
        // NO_ROWCOUNT_GENERATED error with the flag false, rather than returned.
        if (null != expectedResult && ExpectedResult.SingleRowCount == expectedResult)
        {
            result = new ExecutionResult(new DSIErrorResult(PGJDBCDriver.s_PostgreSQLMessages
                .createGeneralException(JDBCMessageKey.NO_ROWCOUNT_GENERATED.name(), context.m_query,
                    ExceptionType.DEFAULT)), false);
        }
        else
        {
            // The result set reads its rows from the same messaging context, so the context's
            // unread data rows belong to it.
            PGResultSet rs = new PGResultSet(context, m_log);
            result = new ExecutionResult(rs);
        }
        return result;
    }

    /**
     * Build a rowcount
     *
     * @param expectedResult
     * @param context
     * @return
     */
    private ExecutionResult buildRowCount(ExpectedResult expectedResult, PGMessagingContext context)
        throws ErrorException
    {
        ExecutionResult result;
        // The opposite case: when only a result set is allowed, a rowcount becomes a
        // NO_RESULTSET_GENERATED error with the flag true.
        if (null != expectedResult && ExpectedResult.SingleResult == expectedResult)
        {
            result = new ExecutionResult(new DSIErrorResult(PGJDBCDriver.s_PostgreSQLMessages
                .createGeneralException(JDBCMessageKey.NO_RESULTSET_GENERATED.name(), context.m_query,
                    ExceptionType.DEFAULT)), true);
        }
        else
        {
            CommandComplete commandComplete = context.getCommandCompleteMessage();
            // A missing CommandComplete is logged as fatal and reported as an error result, rather
            // than thrown, so the remaining contexts are still processed.
            if(null == commandComplete)
            {
                LogUtilities.logFatal("CommandComplete is null", m_log);
                result = new ExecutionResult(new DSIErrorResult(PGJDBCDriver.s_PostgreSQLMessages
                    .createGeneralException(JDBCMessageKey.NO_ROWCOUNT_GENERATED.name(), context.m_query,
                        ExceptionType.DEFAULT)), true);
            }
            else
            {
                if (m_log.isEnabled())
                {
                    LogUtilities
                        .logDebug("DSISimpleRowCountResult set to " + commandComplete.getNumRows(), m_log);
                }
                // The count comes straight from the CommandComplete message, so the reported value
                // is the server's row number for that one command.
                result = new ExecutionResult(new DSISimpleRowCountResult(commandComplete.getNumRows()));
            }
        }
        return result;
    }
}
