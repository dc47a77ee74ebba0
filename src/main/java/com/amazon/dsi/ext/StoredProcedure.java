package com.amazon.dsi.ext;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.support.exceptions.ErrorException;

import java.util.List;

/**
 * A stored procedure opened by SqlDataEngine.openProcedure.
 */
public abstract class StoredProcedure
{
    /**
     * @return The metadata of the parameters, in their order.
     */
    public abstract List<ProcedureParameterMetadata> getParameters() throws ErrorException;

    /**
     * Runs the procedure with one value per parameter, in the order of getParameters().
     */
    public abstract void execute(List<ProcedureParameterValue> parameters) throws ErrorException;

    /**
     * @return The rows the last execution returned, or null when it returned none.
     */
    public abstract IResultSet getResults() throws ErrorException;
}
