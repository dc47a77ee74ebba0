package com.amazon.dsi.ext;

/**
 * Mutable three-part name; any part may be null.
 */
public class Identifier
{
    private String m_catalog;
    private String m_schema;
    private String m_name;

    /**
     * Get the name of the catalog.
     */
    public String getCatalog()
    {
        return m_catalog;
    }

    /**
     * Get the name of the procedure or table.
     */
    public String getName()
    {
        return m_name;
    }

    /**
     * Get the name of the schema.
     */
    public String getSchema()
    {
        return m_schema;
    }

    public void setCatalog(String catalog)
    {
        m_catalog = catalog;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public void setSchema(String schema)
    {
        m_schema = schema;
    }

    /**
     * Joins only the non-null parts with dots, for example catalog "c", schema "s", name "t" gives
     * "c.s.t", and a null schema gives "c.t".
     */
    @Override
    public String toString()
    {
        // A null name prints as "null" because string concatenation is used.
        String out = m_name;
        if (null != m_schema)
        {
            out = m_schema + "." + out; //$NON-NLS-1$
        }
        if (null != m_catalog)
        {
            out = m_catalog + "." + out; //$NON-NLS-1$
        }
        return out;
    }
}
