package com.amazon.dsi.ext;

import com.amazon.dsi.dataengine.utilities.DataWrapper;

/**
 * Holds the value of a procedure parameter and whether the default value
 * should be used.
 */
public class ProcedureParameterValue
{
    private boolean     m_isDefault;
    private DataWrapper m_data;
    
    public ProcedureParameterValue(DataWrapper data, boolean isDefault)
    {
        m_isDefault = isDefault;
        m_data = data;
    }
    
    /*
     * Get a reference to DataWrapper's data.
     */
    public DataWrapper getData()
    {
        return m_data;
    }
    
    /*
     * Indicates whether or not this parameter's default value should be used.
     */
    public boolean isDefaultValue()
    {
        return m_isDefault;
    }
    
    /*
     * Indicates whether the parameter has no data or its data is null.
     */
    public boolean isNull()
    {
        // Treats a missing wrapper the same as a wrapper holding SQL NULL.
        return null == m_data || m_data.isNull();
    }
    
    /*
     * Sets the data to NULL, keeping its type.
     */
    public void setNull()
    {
        // Does nothing when there is no wrapper; otherwise it keeps the existing type so later
        // reads still know the parameter's type.
        if (null != m_data)
            m_data.setNull(m_data.getType());
    }
}
