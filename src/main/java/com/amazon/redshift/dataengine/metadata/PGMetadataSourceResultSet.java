package com.amazon.redshift.dataengine.metadata;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * The rows of a metadata source as a result set: column i holds the source's value for the i-th
 * tag. The metadata proxy over it names and types the columns.
 */
public class PGMetadataSourceResultSet implements IResultSet
{
    private final IMetadataSource m_source;

    private final MetadataSourceColumnTag[] m_tags;

    public PGMetadataSourceResultSet(IMetadataSource source, MetadataSourceColumnTag... tags)
    {
        m_source = source;
        m_tags = tags;
    }

    @Override
    public void close()
    {
        m_source.close();
    }

    @Override
    public void closeCursor() throws ErrorException
    {
        m_source.closeCursor();
    }

    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        // The column index selects one of the tags given to the constructor, so an index outside
        // them throws ArrayIndexOutOfBoundsException.
        return m_source.getMetadata(m_tags[column], offset, maxSize, data);
    }

    @Override
    public boolean getDataNeeded(int column)
    {
        // Every column is fetched; setDataNeeded is ignored.
        return true;
    }

    @Override
    public int getFetchSize()
    {
        return 0;
    }

    /**
     * A source may give several rows per row it reads, so the count is not known.
     */
    @Override
    public long getRowCount()
    {
        return -1;
    }

    @Override
    public ArrayList<? extends IColumn> getSelectColumns()
    {
        // The metadata proxy names and types the columns, so this list is empty.
        return new ArrayList<IColumn>();
    }

    @Override
    public boolean hasMoreRows()
    {
        return false;
    }

    @Override
    public boolean moveToNextRow() throws ErrorException
    {
        return m_source.moveToNextRow();
    }

    @Override
    public boolean rowDeleted()
    {
        return false;
    }

    @Override
    public boolean rowInserted()
    {
        return false;
    }

    @Override
    public boolean rowUpdated()
    {
        return false;
    }

    @Override
    public void setDataNeeded(int column, boolean dataNeeded)
    {
    }

    @Override
    public void setFetchSize(int numRows)
    {
    }

    /**
     * With no support for hasMoreRows, the end of the rows is known only when moveToNextRow
     * returns false.
     */
    @Override
    public boolean supportsHasMoreRows()
    {
        return false;
    }
}
