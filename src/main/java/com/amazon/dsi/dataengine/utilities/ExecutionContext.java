package com.amazon.dsi.dataengine.utilities;

import java.util.List;

/**
 * One parameter set: the values of the input parameters for one execution.
 */
public class ExecutionContext
{
    private final List<ParameterInputValue> m_inputs;

    public ExecutionContext(List<ParameterInputValue> inputs)
    {
        // The list is kept as given, not copied, so later changes to it show here.
        m_inputs = inputs;
    }

    public List<ParameterInputValue> getInputs()
    {
        return m_inputs;
    }
}
