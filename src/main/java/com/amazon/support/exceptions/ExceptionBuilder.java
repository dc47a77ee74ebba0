/*
 * Builds GeneralExceptions tagged with one fixed component id, which becomes each exception's
 * native error code and is passed with the key when its message is loaded. Every overload fills in
 * defaults (no arguments, no cause, DEFAULT type) and funnels into the four-argument form, which
 * turns the key into a name; the type also picks the SQLSTATE.
 */
package com.amazon.support.exceptions;

/**
 * Makes the exceptions of one component: each carries the component id, so its message is
 * loaded from the messages registered under that id. A key is a key name or an enum constant
 * whose name is the key.
 */
public class ExceptionBuilder
{
    private final int m_componentId;

    public ExceptionBuilder(int componentId)
    {
        m_componentId = componentId;
    }

    public GeneralException createGeneralException(Object key, String... args)
    {
        return createGeneralException(key, args, null, ExceptionType.DEFAULT);
    }

    public GeneralException createGeneralException(Object key, ExceptionType type)
    {
        // The cast to String[] picks the array overload over the single-String ones;
        // ErrorException turns null arguments into none.
        return createGeneralException(key, (String[]) null, null, type);
    }

    public GeneralException createGeneralException(Object key, Throwable cause)
    {
        return createGeneralException(key, (String[]) null, cause, ExceptionType.DEFAULT);
    }

    public GeneralException createGeneralException(Object key, Throwable cause, ExceptionType type)
    {
        return createGeneralException(key, (String[]) null, cause, type);
    }

    public GeneralException createGeneralException(Object key, String arg, Throwable cause)
    {
        // A null arg still makes a one-element array, so the formatted message shows it as null.
        return createGeneralException(key, new String[] {arg}, cause, ExceptionType.DEFAULT);
    }

    public GeneralException createGeneralException(Object key, String arg, ExceptionType type)
    {
        return createGeneralException(key, new String[] {arg}, null, type);
    }

    public GeneralException createGeneralException(
        Object key, String arg, Throwable cause, ExceptionType type)
    {
        return createGeneralException(key, new String[] {arg}, cause, type);
    }

    public GeneralException createGeneralException(Object key, String[] args, Throwable cause)
    {
        return createGeneralException(key, args, cause, ExceptionType.DEFAULT);
    }

    public GeneralException createGeneralException(Object key, String[] args, ExceptionType type)
    {
        return createGeneralException(key, args, null, type);
    }

    public GeneralException createGeneralException(
        Object key, String[] args, Throwable cause, ExceptionType type)
    {
        // An enum key gives its constant name, whatever its toString returns; other keys go
        // through String.valueOf, so a null key becomes "null".
        String name = (key instanceof Enum) ? ((Enum<?>) key).name() : String.valueOf(key);
        return new GeneralException(m_componentId, name, args, cause, type);
    }
}
