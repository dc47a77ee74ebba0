package com.amazon.jdbc.common;

import com.amazon.support.IMessageSource;

/**
 * The driver's default message source, for warning listeners made without one.
 */
public final class ProductInfoHandlerContext
{
    /**
     * Volatile so a source set on one thread is seen by listeners made on any other; null until
     * set.
     */
    private static volatile IMessageSource s_defaultMsgSource;

    private ProductInfoHandlerContext()
    {
    }

    /**
     * @param componentName The driver's component name; its messages carry it already.
     */
    public static void setDefaultMsgSource(IMessageSource msgSource, String componentName)
    {
        s_defaultMsgSource = msgSource;
    }

    public static IMessageSource getDefaultMsgSource()
    {
        return s_defaultMsgSource;
    }
}
