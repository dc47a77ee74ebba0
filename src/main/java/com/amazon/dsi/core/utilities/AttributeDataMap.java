package com.amazon.dsi.core.utilities;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.exceptions.BadAttrValException;
import com.amazon.dsi.exceptions.BadPropertyKeyException;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.exceptions.NumericOverflowException;
import com.amazon.dsi.utilities.DSIMessageKey;

import java.util.HashMap;
import java.util.Map;

/**
 * Properties by numeric key. A key keeps the type code of its first value.
 */
public class AttributeDataMap
{
    /**
     * Each key maps to its latest value, whose type is the type of its first value, since a change
     * of type is refused.
     */
    private final Map<Integer, Variant> m_properties = new HashMap<Integer, Variant>();

    /**
     * @throws IncorrectTypeException When the value does not match the type code or the key holds
     *             another type.
     */
    public synchronized void setProperty(int key, int type, Object value)
        throws IncorrectTypeException, NumericOverflowException
    {
        // Only the type is checked; a key may be set again with a new value of the same type.
        Variant old = m_properties.get(key);
        if (null != old && old.getType() != type)
        {
            throw new IncorrectTypeException();
        }
        // The Variant constructor checks the value against the code; for example, 4294967296L with
        // type 3 throws, and the old value stays.
        m_properties.put(key, new Variant(type, value));
    }

    /**
     * @throws BadAttrValException When the value is null or the key holds another type.
     */
    public synchronized void setProperty(int key, Variant value) throws BadAttrValException
    {
        Variant old = m_properties.get(key);
        // A null value is refused even for a key that was never set.
        if (null == value || (null != old && old.getType() != value.getType()))
        {
            throw new BadAttrValException(
                DSIDriver.DSI_COMPONENT_ID, DSIMessageKey.INVALID_PROPVAL.name(), new String[] {String.valueOf(key)});
        }
        m_properties.put(key, value);
    }

    /**
     * Lets callers test for a key without the exception that getProperty throws.
     */
    public synchronized boolean isProperty(int key)
    {
        return m_properties.containsKey(key);
    }

    /**
     * @throws BadPropertyKeyException When the key was never set.
     */
    public synchronized Variant getProperty(int key) throws BadPropertyKeyException
    {
        Variant value = m_properties.get(key);
        // Both setters refuse null, so null here can only mean the key was never set.
        if (null == value)
        {
            throw new BadPropertyKeyException(
                DSIDriver.DSI_COMPONENT_ID, DSIMessageKey.INVALID_PROPKEY.name(), String.valueOf(key));
        }
        return value;
    }
}
