/*
 * Keeps a connection's shared state: numeric-keyed properties, a fixed set of client info names, a
 * warning listener and a locale, with messages taken from the parent environment. Properties go
 * through an AttributeDataMap, so each key is typed by its first value. Client info can only
 * change values of the names set up at construction; other names are refused.
 */
package com.amazon.dsi.core.impl;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.dsi.core.utilities.AttributeDataMap;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.exceptions.BadPropertyKeyException;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.support.IMessageSource;
import com.amazon.support.IWarningListener;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Base of a connection: its properties by numeric key, client info, warning listener and locale.
 * Subclasses open the session, make the statements and run the transactions.
 */
public abstract class DSIConnection implements IConnection
{
    private final IEnvironment m_environment;

    /**
     * Starts empty, so every key must be set before getProperty can read it.
     */
    private final AttributeDataMap m_properties = new AttributeDataMap();

    /** The supported client info names, in order, with their values ("" until set). */
    private final Map<String, String> m_clientInfo = new LinkedHashMap<String, String>();

    private IWarningListener m_warningListener;

    /**
     * Taken once at construction, so later changes to the JVM default do not reach this
     * connection.
     */
    private Locale m_locale = Locale.getDefault();

    protected DSIConnection(IEnvironment environment)
    {
        m_environment = environment;
        // LinkedHashMap keeps these three names in this order for getClientInfoProperties; each
        // starts as "".
        for (String name : new String[] {"ApplicationName", "ClientUser", "ClientHostname"})
        {
            m_clientInfo.put(name, "");
        }
    }

    @Override
    public IEnvironment getParentEnvironment()
    {
        return m_environment;
    }

    /**
     * @throws ErrorException Always: arrays are not supported unless a subclass makes them.
     */
    @Override
    public IArray createArray(String typeName, Object[] elements) throws ErrorException
    {
        throw DSIDriver.s_DSIMessages.createGeneralException(
            DSIMessageKey.NOT_IMPLEMENTED, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    @Override
    public Variant getProperty(int key) throws ErrorException
    {
        // Throws BadPropertyKeyException for a key never set on this connection.
        return m_properties.getProperty(key);
    }

    @Override
    public void setProperty(int key, Variant value) throws ErrorException
    {
        // A key keeps the type of its first value: after key 2 holds a type 7 Variant, setting a
        // type 3 Variant throws BadAttrValException, as does a null value.
        m_properties.setProperty(key, value);
    }

    @Override
    public Map<String, String> getClientInfoProperties()
    {
        // A read-only view, so callers see later setClientInfoProperty changes but cannot add
        // names.
        return Collections.unmodifiableMap(m_clientInfo);
    }

    /**
     * A null value sets the property back to "".
     */
    @Override
    public synchronized void setClientInfoProperty(String name, String value)
        throws ErrorException
    {
        // Only the names put in by the constructor are accepted, so the set of names never grows.
        if (!m_clientInfo.containsKey(name))
        {
            throw new BadPropertyKeyException(
                DSIDriver.DSI_COMPONENT_ID, DSIMessageKey.INVALID_PROPKEY.name(), name);
        }
        // Replacing an existing key leaves its position in the LinkedHashMap unchanged.
        m_clientInfo.put(name, (null == value) ? "" : value);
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
    public Locale getLocale()
    {
        return m_locale;
    }

    @Override
    public void setLocale(Locale locale)
    {
        m_locale = locale;
    }

    @Override
    public IMessageSource getMessageSource()
    {
        // Messages come from the environment, so all its connections share one source.
        return m_environment.getMessageSource();
    }
}
