package com.amazon.dsi.core.impl;

import com.amazon.support.IMessageSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message patterns read from properties bundles, registered per component id. A pattern is
 * given with the vendor and component names in front, as "[vendor][component] ".
 */
public class DSIMessageSource implements IMessageSource
{
    private final Map<Integer, List<String>> m_bundles = new HashMap<Integer, List<String>>();

    private final Map<Integer, String> m_componentNames = new HashMap<Integer, String>();

    private String m_vendorName;

    /**
     * Adds a bundle (a ResourceBundle base name) to those searched, in order, for the component's
     * keys.
     */
    public synchronized void registerMessages(String bundleName, int componentId, String componentName)
    {
        // Bundles of one component are kept in registration order; registering the same one twice
        // adds it twice.
        m_bundles.computeIfAbsent(componentId, id -> new ArrayList<String>()).add(bundleName);
        // A null name keeps whatever name was registered before for the component.
        if (null != componentName)
        {
            m_componentNames.put(componentId, componentName);
        }
    }

    public synchronized void setVendorName(String vendorName)
    {
        m_vendorName = vendorName;
    }

    @Override
    public synchronized String loadMessage(Locale locale, int componentId, String key)
    {
        // An unknown component gives an empty list, so null is returned.
        for (String bundleName : m_bundles.getOrDefault(componentId, new ArrayList<String>()))
        {
            try
            {
                // A null locale falls back to the default locale at the time of the call.
                String pattern = ResourceBundle.getBundle(
                    bundleName, (null == locale) ? Locale.getDefault() : locale).getString(key);
                String prefix = bracket(m_vendorName) + bracket(m_componentNames.get(componentId));
                // The prefix is quoted in MessageFormat style, with its apostrophes doubled;
                // vendor "V" and component "DSI" give "'[V][DSI]' " before the pattern.
                return prefix.isEmpty() ? pattern : "'" + prefix.replace("'", "''") + "' " + pattern;
            }
            catch (MissingResourceException e)
            {
                // Not in this bundle, or no such bundle: try the next one.
            }
        }
        // No bundle of the component holds the key.
        return null;
    }

    private static String bracket(String name)
    {
        return (null == name) ? "" : "[" + name + "]";
    }
}
