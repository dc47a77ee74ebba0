package com.amazon.support;

import java.util.Locale;

/**
 * Source of the message patterns registered per component id.
 */
public interface IMessageSource
{
    /**
     * @return The java.text.MessageFormat pattern of the key in the component's messages, or null
     *         when it has none.
     */
    String loadMessage(Locale locale, int componentId, String key);
}
