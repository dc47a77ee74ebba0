package com.amazon.dsi.core.impl;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.core.utilities.AttributeDataMap;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.exceptions.UtilsException;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.exceptions.ErrorException;

/**
 * Base of a statement: its properties by numeric key and warning listener; it logs to its
 * connection's log. Properties set here: 2 the maximum row count (type 7), 3 the query timeout
 * in seconds (type 3) and 6 the rows fetched per block (type 3), all 0 for no limit.
 */
public abstract class DSIStatement implements IStatement
{
    private final IConnection m_parentConnection;

    private final AttributeDataMap m_properties = new AttributeDataMap();

    private IWarningListener m_warningListener;

    protected DSIStatement(IConnection parentConnection) throws ErrorException
    {
        m_parentConnection = parentConnection;
        try
        {
            // The defaults go through the typed overload, so each key's type is fixed before any
            // caller sets it, and a later value of another type is refused.
            m_properties.setProperty(2, Variant.TYPE_INT64, 0L);
            // Type 3 takes a Long from 0 to 2^32-1, so 0L is in range.
            m_properties.setProperty(3, Variant.TYPE_UINT32, 0L);
            m_properties.setProperty(6, Variant.TYPE_UINT32, 0L);
        }
        catch (UtilsException e)
        {
            // Only an invalid default could fail here, and it is reported as a value type
            // mismatch.
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.PROP_VALTYPE_MISMATCH.name(), e);
        }
    }

    @Override
    public IConnection getParentConnection()
    {
        return m_parentConnection;
    }

    @Override
    public Variant getProperty(int key) throws ErrorException
    {
        return m_properties.getProperty(key);
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        m_properties.setProperty(key, value);
    }

    @Override
    public void registerWarningListener(IWarningListener listener)
    {
        m_warningListener = listener;
    }

    @Override
    public IWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    @Override
    public ILogger getLog()
    {
        // Looked up on each call, so the statement always logs to its connection's current log.
        return m_parentConnection.getConnectionLog();
    }
}
