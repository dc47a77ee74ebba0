package com.amazon.dsi;

/**
 * Base of the Java objects that stand for objects of the native engine, each held by its native
 * reference.
 */
public abstract class CppClassWrapper
{
    /**
     * Set once at construction; subclasses pass it back to the native methods through getObjRef.
     */
    private final long m_objRef;

    protected CppClassWrapper(long objRef)
    {
        m_objRef = objRef;
    }

    /**
     * @return The reference of the wrapped native object, passed back to the native methods.
     */
    protected final long getObjRef()
    {
        return m_objRef;
    }
}
