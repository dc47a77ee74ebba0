/*
 * Serves DatabaseMetaData.getClientInfoProperties as an in-memory result, with one row per client
 * info name, sorted. A cursor index steps through the sorted names. getData fills each of the four
 * columns from that name and from fixed constants. close parks the cursor past the last row, so no
 * further row can be reached.
 */
package com.amazon.jdbc.common.utilities;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.utilities.MetaDataFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The rows of DatabaseMetaData.getClientInfoProperties: NAME, MAX_LEN, DEFAULT_VALUE and
 * DESCRIPTION of each client info name the connection supports, ordered by name.
 */
public class ClientInfoPropertiesMetadataSource implements IResultSet
{
    /** The longest value a property keeps: the server's identifier length. */
    private static final int MAX_LENGTH = 63;

    /** The value of a property until it is set. */
    private static final String DEFAULT_VALUE = "";

    /**
     * Only these three names have a description; for any other name the lookup below yields null.
     */
    private static final Map<String, String> s_descriptions = Map.of(
        "ApplicationName", "The name of the application using the connection.",
        "ClientUser", "The name of the user the application works for.",
        "ClientHostname", "The host name of the computer the application runs on.");

    private final List<String> m_names;

    /**
     * The index of the current name in m_names: -1 before the first row, and m_names.size() once
     * the rows are used up or closed.
     */
    private int m_row = -1;

    /**
     * @param properties The client info properties of the connection, by name.
     */
    public ClientInfoPropertiesMetadataSource(Map<String, String> properties)
    {
        // The TreeSet orders the keys by String natural order; the property values are not kept.
        m_names = new ArrayList<String>(new TreeSet<String>(properties.keySet()));
    }

    @Override
    public void close()
    {
        // Moving the cursor to the end makes hasMoreRows and moveToNextRow return false from then
        // on.
        m_row = m_names.size();
    }

    @Override
    public void closeCursor()
    {
        close();
    }

    @Override
    public boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException
    {
        // This is valid only after moveToNextRow has returned true; at -1 or at size(), List.get
        // throws IndexOutOfBoundsException.
        String name = m_names.get(m_row);
        switch (column)
        {
            case 0: data.setVarChar(name); break;
            case 1: data.setInteger(MAX_LENGTH); break;
            case 2: data.setVarChar(DEFAULT_VALUE); break;
            case 3: data.setVarChar(s_descriptions.get(name)); break;
            default:
                throw DSIDriver.s_DSIMessages.createGeneralException(
                    DSIMessageKey.INVALID_COLNUM.name(), String.valueOf(column));
        }
        return false;
    }

    @Override
    public boolean getDataNeeded(int column)
    {
        return true;
    }

    @Override
    public int getFetchSize()
    {
        return m_names.size();
    }

    @Override
    public long getRowCount()
    {
        return m_names.size();
    }

    @Override
    public ArrayList<? extends IColumn> getSelectColumns() throws ErrorException
    {
        return new ArrayList<IColumn>(MetaDataFactory.createClientInfoPropertiesMetadata());
    }

    @Override
    public boolean hasMoreRows()
    {
        return m_row + 1 < m_names.size();
    }

    @Override
    public boolean moveToNextRow()
    {
        // The index stops at size(). With 3 names, the calls move it to 0, 1 and 2 (true), then to
        // 3 (false), and later calls leave it at 3.
        if (m_row < m_names.size())
        {
            m_row++;
        }
        return m_row < m_names.size();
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

    /**
     * Every column is always given.
     */
    @Override
    public void setDataNeeded(int column, boolean dataNeeded)
    {
    }

    /**
     * All rows are in memory, so the fetch size changes nothing.
     */
    @Override
    public void setFetchSize(int numRows)
    {
    }

    @Override
    public boolean supportsHasMoreRows()
    {
        return true;
    }
}
