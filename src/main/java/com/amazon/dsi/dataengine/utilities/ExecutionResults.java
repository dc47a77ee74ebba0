package com.amazon.dsi.dataengine.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The results of an execution, one per statement and parameter set, in order.
 */
public class ExecutionResults
{
    /**
     * Iteration follows the order of adding, which has to match statement and parameter set order.
     */
    private final List<ExecutionResult> m_results = new ArrayList<>();

    public void addExecutionResult(ExecutionResult result)
    {
        m_results.add(result);
    }

    public Iterator<ExecutionResult> getResultItr()
    {
        return m_results.iterator();
    }
}
