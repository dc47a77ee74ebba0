package com.amazon.dsi.dataengine.impl;

/**
 * The number of rows a statement changed.
 */
public class DSISimpleRowCountResult
{
    /**
     * A long, so counts beyond the int range are kept whole.
     */
    private final long m_rowCount;

    public DSISimpleRowCountResult(long rowCount)
    {
        m_rowCount = rowCount;
    }

    public long getRowCount()
    {
        return m_rowCount;
    }
}
