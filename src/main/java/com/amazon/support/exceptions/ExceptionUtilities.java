package com.amazon.support.exceptions;

public final class ExceptionUtilities
{
    private ExceptionUtilities()
    {
    }

    /**
     * @return The name of the package of the class, where its messages bundle lives.
     */
    public static String getPackageName(Class<?> cls)
    {
        // An array class gives its element type's package. A class in the unnamed package gives an
        // empty string.
        return cls.getPackageName();
    }
}
