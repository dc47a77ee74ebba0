package com.amazon.dsi.core.utilities;

import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.exceptions.NumericOverflowException;

/**
 * A property value with its type code. Each code takes one Java class:
 * 0 String, 2 Character, 3 Long from 0 to 2^32-1, 5 Short, 6 Integer, 7 Long.
 */
public final class Variant
{
    public static final int TYPE_STRING = 0;

    public static final int TYPE_CHAR = 2;

    public static final int TYPE_UINT32 = 3;

    public static final int TYPE_INT16 = 5;

    public static final int TYPE_INT32 = 6;

    public static final int TYPE_INT64 = 7;

    private final int m_type;

    private final Object m_value;

    /**
     * @throws IncorrectTypeException When the type code is unknown or the value is not of its class.
     * @throws NumericOverflowException When a type 3 value is out of its range.
     */
    public Variant(int type, Object value) throws IncorrectTypeException, NumericOverflowException
    {
        Class<?> valueClass;
        switch (type)
        {
            case TYPE_STRING: valueClass = String.class; break;
            case TYPE_CHAR: valueClass = Character.class; break;
            case TYPE_UINT32:
            // Types 3 and 7 share the Long class; only the range check below tells them apart.
            case TYPE_INT64: valueClass = Long.class; break;
            case TYPE_INT16: valueClass = Short.class; break;
            case TYPE_INT32: valueClass = Integer.class; break;
            default: throw new IncorrectTypeException();
        }
        // Null is never an instance, so it is refused for every type, and there is no widening: an
        // Integer given for type 7 is refused.
        if (!valueClass.isInstance(value))
        {
            throw new IncorrectTypeException();
        }
        // Any bit set above the low 32 means out of range: 4294967295L passes, while 4294967296L
        // and -1L fail.
        if (TYPE_UINT32 == type && 0 != ((Long) value >>> 32))
        {
            throw new NumericOverflowException();
        }
        m_type = type;
        m_value = value;
    }

    public int getType()
    {
        return m_type;
    }

    public String getString()
    {
        // Never null, because the constructor refuses null values.
        return m_value.toString();
    }

    /**
     * @throws IncorrectTypeException When the value is a character or a string that is no number.
     */
    public long getLong() throws IncorrectTypeException
    {
        // Numbers are returned directly; a String or Character is parsed from its text, so " 42 "
        // gives 42 and the character '7' gives 7.
        if (m_value instanceof Number)
        {
            return ((Number) m_value).longValue();
        }
        try
        {
            return Long.parseLong(getString().trim());
        }
        catch (NumberFormatException e)
        {
            throw new IncorrectTypeException();
        }
    }

    /**
     * @throws NumericOverflowException When the value does not fit in an int.
     */
    public int getInt() throws IncorrectTypeException, NumericOverflowException
    {
        long value = getLong();
        // The round trip through int finds values outside the int range; 2^31 casts to -2^31, so
        // it is refused.
        if (value != (int) value)
        {
            throw new NumericOverflowException();
        }
        return (int) value;
    }

    @Override
    public String toString()
    {
        return getString();
    }
}
