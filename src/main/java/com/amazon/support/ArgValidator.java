package com.amazon.support;

import com.amazon.dsi.exceptions.InvalidArgumentException;

public final class ArgValidator
{
    /** Component id of the DSI messages, which hold the null argument message. */
    private static final int DSI_COMPONENT_ID = 2;

    private ArgValidator()
    {
    }

    /**
     * @throws InvalidArgumentException
     *             When the value is null; the message names the parameter.
     */
    public static void checkParameterNonNull(Object value, String name)
    {
        if (null == value)
        {
            throw new InvalidArgumentException(DSI_COMPONENT_ID, name);
        }
    }
}
