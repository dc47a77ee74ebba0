package com.amazon.support;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.exceptions.InvalidArgumentException;

/**
 * Checks of method arguments. A failed check throws an InvalidArgumentException of the DSI
 * component.
 */
public final class ArgValidator
{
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
            throw new InvalidArgumentException(DSIDriver.DSI_COMPONENT_ID, name);
        }
    }
}
