package com.amazon.dsi.ext;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.core.utilities.AttributeDataMap;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.dataengine.interfaces.IDataEngine;
import com.amazon.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.MetadataSourceID;
import com.amazon.dsi.dataengine.utilities.OrderType;
import com.amazon.dsi.exceptions.BadAttrValException;
import com.amazon.dsi.exceptions.BadPropertyKeyException;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.exceptions.NumericOverflowException;
import com.amazon.dsi.exceptions.ParsingException;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for an SQL data engine that works on tables and stored
 * procedures rather than on SQL text.
 */
public abstract class SqlDataEngine implements IDataEngine
{
    private AttributeDataMap m_engineProperties;

    /**
     * Defaults are loaded in the constructor, so a property map always exists unless a subclass
     * replaces it.
     */
    protected SqlDataEngine() throws ErrorException
    {
        m_engineProperties = new AttributeDataMap();
        try
        {
            loadProperties();
        }
        catch(NumericOverflowException overflowException)
        {
            // Loader failures are rethrown as ErrorException carrying a property-specific message
            // key.
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.PROP_NUMERIC_OVERFLOW.name());
        }
        catch(IncorrectTypeException typeException)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.PROP_VALTYPE_MISMATCH.name());
        }
    }

    /**
     * Returns null by default, meaning the engine has no metadata helper.
     */
    public IMetadataHelper createMetadataHelper()
    {
        return null;
    }

    /**
     * Returns null by default, meaning no operation is pushed down to the engine.
     */
    public OperationHandlerFactory createOperationHandlerFactory()
    {
        return null;
    }

    /**
     * Returns the engine property for the given key.
     */
    public Variant getProperty(int key) throws BadPropertyKeyException, ErrorException
    {
        if(null == m_engineProperties)
        {
            // The m_engineProperties member was never set
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_PROPMAP.name());
        }
        
        // Only keys that were set at some point are readable; any other key throws
        // BadPropertyKeyException.
        if(m_engineProperties.isProperty(key))
        {
            return m_engineProperties.getProperty(key);
        }
        else
        {
            // The property number was not defined
            throw new BadPropertyKeyException(DSIDriver.DSI_COMPONENT_ID, DSIMessageKey.INVALID_PROPKEY.name(), String.valueOf(key));
        }
    }

    /**
     * Returns the live map, so changes made through it affect the engine directly.
     */
    public AttributeDataMap getPropertyMap()
    {
        return m_engineProperties;
    }

    /**
     * THIS CALL IS NOT SUPPORTED, AS WE USE makeNewMetadataTable INSTEAD.
     */
    @Override
    public IResultSet makeNewMetadataResult(
            MetadataSourceID sourceID,
            ArrayList<String> parameters,
            String escapeChar,
            String identifierQuote,
            boolean filterAsIdentifier)
            throws ErrorException
    {
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_ACTION_SQLENGINE.name());
    }

    /**
     * Returns null by default.
     */
    @Override
    public IResultSet makeNewMetadataResult(
            MetadataSourceID sourceID,
            ArrayList<String> parameters,
            String escapeChar,
            String identifierQuote,
            boolean filterAsIdentifier,
            OrderType order)
            throws ErrorException
    {
        // A null return here means the engine supplies no ordered metadata result.
        return null;
    }

    public abstract IMetadataSource makeNewMetadataTable(
            MetadataSourceID sourceID,
            ArrayList<String> parameters,
            String catalog,
            String schema,
            boolean isUnicodeVariant) throws ErrorException;

    public abstract StoredProcedure openProcedure(
            String catalog,
            String schema,
            String procedureName) throws ErrorException;

    /**
     * The open type says whether the table will be written as well as read.
     */
    public abstract DSIExtResultSet openTable(
            String catalog,
            String schema,
            String tableName,
            TableOpenType openType) throws ErrorException;

    /**
     * Not supported; SQL text is not prepared by this engine.
     */
    @Override
    public final IQueryExecutor prepare(String sqlQuery) throws ParsingException, ErrorException
    {
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_ACTION_SQLENGINE.name());
    }

    /**
     * Not supported; SQL text is not prepared by this engine.
     */
    @Override
    public final IQueryExecutor prepareBatch(List<String> sqlQueries) throws ParsingException, ErrorException
    {
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_ACTION_SQLENGINE.name());
    }

    /**
     * Set direct execute mode.
     */
    @Override
    public void setDirectExecute()
    {
        // Do nothing
    }

    /**
     * Call this method with parameter true to indicate that metadata queries are required.
     */
    @Override
    public void setMetadataNeeded(boolean isNeeded)
    {
        // Do nothing
    }

    /**
     * Sets the engine property for the given key.
     */
    public void setProperty(int key, Variant value) 
      throws BadAttrValException, ErrorException
    {
        if(null == m_engineProperties)
        {
            // The m_engineProperties member was never set
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.INVALID_PROPMAP.name());
        }
        // The map may throw BadAttrValException for a value it does not accept under that key.
        m_engineProperties.setProperty(key,  value);
    }

    /**
     * Loads the default engine properties (key, value type, value).
     */
    private void loadProperties() throws IncorrectTypeException, NumericOverflowException
    {
        m_engineProperties.setProperty(0, Variant.TYPE_STRING, "N"); //$NON-NLS-1$
        m_engineProperties.setProperty(2, Variant.TYPE_STRING, "N"); //$NON-NLS-1$
        m_engineProperties.setProperty(3, Variant.TYPE_STRING, "Y"); //$NON-NLS-1$
        m_engineProperties.setProperty(4, Variant.TYPE_UINT32, 0L);
        m_engineProperties.setProperty(5, Variant.TYPE_STRING, "Y"); //$NON-NLS-1$
        m_engineProperties.setProperty(6, Variant.TYPE_STRING, "N"); //$NON-NLS-1$
        m_engineProperties.setProperty(7, Variant.TYPE_STRING, "N"); //$NON-NLS-1$
        m_engineProperties.setProperty(8, Variant.TYPE_STRING, "N"); //$NON-NLS-1$
        m_engineProperties.setProperty(9, Variant.TYPE_STRING, "N"); //$NON-NLS-1$
        m_engineProperties.setProperty(10, Variant.TYPE_STRING, "Y"); //$NON-NLS-1$
        m_engineProperties.setProperty(11, Variant.TYPE_STRING, "Y"); //$NON-NLS-1$
        m_engineProperties.setProperty(12, Variant.TYPE_STRING, "N"); //$NON-NLS-1$
        m_engineProperties.setProperty(17, Variant.TYPE_STRING, "N"); //$NON-NLS-1$
    }
}
