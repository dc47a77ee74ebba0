package com.amazon.dsi.core.impl;

import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.dsi.core.utilities.AttributeDataMap;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.exceptions.BadAttrValException;
import com.amazon.dsi.exceptions.BadPropertyKeyException;
import com.amazon.support.ILogger;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionBuilder;

/**
 * Base of a driver: its properties by numeric key, its message source and log, and the
 * environments it makes.
 */
public abstract class DSIDriver
{
    /** Component id of the DSI messages. */
    public static final int DSI_COMPONENT_ID = 2;

    /** Makes the exceptions of the DSI component. */
    public static final ExceptionBuilder s_DSIMessages = new ExceptionBuilder(DSI_COMPONENT_ID);

    /** The messages of the driver's components; the DSI messages are registered here. */
    protected final DSIMessageSource m_msgSrc = new DSIMessageSource();

    /**
     * Starts empty: getProperty throws for every key until setProperty has been called for it.
     */
    private final AttributeDataMap m_properties = new AttributeDataMap();

    protected DSIDriver()
    {
        // This runs before any subclass constructor, so for component 2 this bundle is searched
        // before any bundle a subclass adds.
        m_msgSrc.registerMessages("com.amazon.dsi.messages", DSI_COMPONENT_ID, "DSI");
    }

    public abstract IEnvironment createEnvironment() throws ErrorException;

    public abstract ILogger getDriverLog();

    public DSIMessageSource getMessageSource()
    {
        return m_msgSrc;
    }

    /**
     * @throws BadPropertyKeyException When the key is not set.
     */
    public Variant getProperty(int key) throws BadPropertyKeyException
    {
        return m_properties.getProperty(key);
    }

    /**
     * @throws BadAttrValException When the value is null or of another type than the key holds.
     */
    public void setProperty(int key, Variant value) throws BadAttrValException
    {
        // The first value set for a key fixes its type; a later value of another type is refused.
        m_properties.setProperty(key, value);
    }
}
