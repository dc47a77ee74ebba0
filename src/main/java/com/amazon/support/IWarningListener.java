package com.amazon.support;

import java.util.Locale;

/**
 * Receives the warnings of an object and gives the message source and locale its messages are
 * formatted with.
 */
public interface IWarningListener
{
    /**
     * Takes each warning posted by the object it listens to.
     */
    void postWarning(Warning warning);

    IMessageSource getMessageSource();

    Locale getLocale();
}
