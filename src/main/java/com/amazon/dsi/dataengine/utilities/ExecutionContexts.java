package com.amazon.dsi.dataengine.utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The parameter sets of one execution, in order, with the metadata of the parameters they fill.
 */
public class ExecutionContexts
{
    private final List<ParameterMetadata> m_metadata;
    /**
     * Parameter sets keep the order they were added in, and the iterator follows it.
     */
    private final List<ExecutionContext> m_contexts = new ArrayList<>();

    public ExecutionContexts(List<ParameterMetadata> metadata)
    {
        m_metadata = metadata;
    }

    public void addContext(ExecutionContext context)
    {
        m_contexts.add(context);
    }

    public Iterator<ExecutionContext> contextIterator()
    {
        return m_contexts.iterator();
    }

    /**
     * Returns the number of parameter sets.
     */
    public int getCount()
    {
        // Zero until a set is added.
        return m_contexts.size();
    }

    public List<ParameterMetadata> getMetadata()
    {
        return m_metadata;
    }
}
