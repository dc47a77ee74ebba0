package com.amazon.dsi.dataengine.utilities;

/**
 * The value given to one input parameter for one execution.
 */
public class ParameterInputValue
{
    private final ParameterMetadata m_metadata;
    private final DataWrapper m_data;

    /**
     * Both are kept as given, so later changes to the wrapper are seen here.
     */
    public ParameterInputValue(ParameterMetadata metadata, DataWrapper data)
    {
        m_metadata = metadata;
        m_data = data;
    }

    public DataWrapper getData()
    {
        return m_data;
    }

    public ParameterMetadata getMetadata()
    {
        return m_metadata;
    }
}
