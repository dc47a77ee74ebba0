/*
 * Builds one execution result per parameter set of a batch that was run over one or more messaging
 * contexts. For each set index, it reads from every context the CommandComplete stored for that
 * index and sums their row counts, clamping to Long.MAX_VALUE on overflow. It then adds a
 * row-count result for the set. An ErrorException raised while reading a context ends the results
 * with an error result. Other failures are rethrown, with any fatal exception held by the context
 * taking precedence.
 */
package com.amazon.redshift.dataengine;

import com.amazon.dsi.dataengine.impl.DSIErrorResult;
import com.amazon.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.amazon.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.client.messages.inbound.CommandComplete;
import com.amazon.redshift.client.messages.inbound.ErrorResponse;
import com.amazon.redshift.core.PGCoreUtils;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.util.List;

public class PGMultipleParameterSetsExecutionResults extends ExecutionResults {

    private final ILogger m_log;

    public PGMultipleParameterSetsExecutionResults(List<PGMessagingContext> contextList, ILogger log, int socketTimeoutMS) throws ErrorException {

        this.m_log = log;

        // The batch count of the first context sets how many parameter sets are read from every
        // context.
        int batchCount = contextList.get(0).m_batchCount;

        for (int idx = 0; idx < batchCount; idx++) {
            long updateCount = 0;

            // Sum up the update counts of all contexts for this parameter set.
            for (PGMessagingContext context : contextList) {

                try {
                    boolean isProcessed = false;

                    while (!isProcessed) {
                        try {
                            // The next message is peeked only while the context still has unread
                            // messages.
                            if (context.m_totalMessageCount > context.m_currentMessageCount) {
                                if (context.peekNextMessage(socketTimeoutMS) instanceof ErrorResponse) {
                                    context.getErrorResponse();
                                }
                            }
                            // A prepared statement needs its ready-for-query read once; it is
                            // skipped when the pipeline already received it.
                            if(context.m_isPreparedStatement && null == context.m_readyForQueryFromPipelineForPrepare) {
                            	context.getReadyForQuery();
                            }

                            CommandComplete commandComplete = null;
                            // Messages are read until a CommandComplete exists at this set's
                            // index; the size test runs first, so get is never called past the end
                            // of the list.
                            while (context.m_multipleParameterSetsCommandComplete.size() < (idx+1) || null == (commandComplete = context.m_multipleParameterSetsCommandComplete.get(idx))) {
                                context.doMoveToNextClass(CommandComplete.class);
                            }
                            long partialUpdateCount = commandComplete.getNumRows();

                            if (m_log.isEnabled()) {
                                LogUtilities.logDebug("Parameter Set idx " + idx + " updatecount " + partialUpdateCount, m_log);
                            }
                            
                            // For example, a running count of Long.MAX_VALUE - 1 plus 5 would
                            // overflow, so the total stays at Long.MAX_VALUE.
                            if(PGCoreUtils.willAdditionOverflow(updateCount, partialUpdateCount)){
                                updateCount = Long.MAX_VALUE;
                            }else{
                                updateCount += commandComplete.getNumRows();
                            }                                
                            isProcessed = true;
                        } catch (ErrorException e) {
                            DSIErrorResult dsiErrorResult = new DSIErrorResult(e);

                            // The error result ends the results, after the counts of the sets before
                            // it; the server skips the rest.
                            addExecutionResult(new ExecutionResult(dsiErrorResult, false));
                            isProcessed = true;
                            // Returning here leaves only the results of the earlier sets plus this
                            // error; later sets get no result.
                            return;
                        }
                    }
                } catch (Exception e) {
                    // A fatal exception recorded by the context replaces the caught one; any other
                    // failure is wrapped as a general connection error.
                    ErrorException fatalException = context.receivedFatalException();
                    if (null != fatalException) {
                        throw fatalException;
                    }

                    if (e instanceof ErrorException) {
                        throw (ErrorException) e;
                    } else {
                        throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.CONN_GENERAL_ERR.name(), e);
                    }
                }
            }

            // Added only after every context has contributed its count for this set, so results
            // keep the order of the parameter sets.
            DSISimpleRowCountResult result = new DSISimpleRowCountResult(updateCount);
            addExecutionResult(new ExecutionResult(result));
        }
    }
}
