package com.amazon.dsi.dataengine.interfaces;

import com.amazon.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.dsi.dataengine.utilities.ParameterInputValue;
import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.support.IWarningListener;
import com.amazon.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.Map;

/**
 * Executes one prepared query, or a batch of them, once per parameter set.
 */
public interface IQueryExecutor
{
    /**
     * Asks the running execution to stop.
     */
    void cancelExecute() throws ErrorException;

    /**
     * Clears a cancel so the next execution can run.
     */
    void clearCancel();

    /**
     * Drops parameter data pushed with pushParamData.
     */
    void clearPushedParamData() throws ErrorException;

    /**
     * Releases the executor; to stop a running execution, use cancelExecute instead.
     */
    void close();

    /**
     * Executes the query once for each parameter set in contexts.
     */
    void execute(ExecutionContexts contexts, IWarningListener warningListener) throws ErrorException;

    /**
     * Ends pushing parameter data for the current execution.
     */
    void finalizePushedParamData() throws ErrorException;

    /**
     * Describes the parameters of the prepared query, the ones that pushParamData and
     * pushMappedParamTypes refer to.
     */
    ArrayList<ParameterMetadata> getMetadataForParameters() throws ErrorException;

    /**
     * The number of parameters, which bounds the 0-based keys of pushMappedParamTypes; with 3
     * parameters the keys run from 0 to 2.
     */
    int getNumParams() throws ErrorException;

    /**
     * Returns the results of the last execution, or of the preparation before any execution.
     */
    ExecutionResults getResults() throws ErrorException;

    /**
     * Gives the types the application set for the parameters, keyed by 0-based parameter index.
     */
    void pushMappedParamTypes(Map<Integer, TypeMetadata> paramTypeMap) throws ErrorException;

    /**
     * Pushes one piece of data for a parameter in parts, before execute.
     */
    void pushParamData(int index, ParameterInputValue paramInputValue) throws ErrorException;
}
