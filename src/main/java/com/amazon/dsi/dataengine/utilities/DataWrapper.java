package com.amazon.dsi.dataengine.utilities;

import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.exceptions.IncorrectTypeException;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Holds one SQL value with its java.sql.Types code. A value is kept as the Java class of its
 * type: Short for TINYINT, Integer for SMALLINT, Long for INTEGER, BigInteger for BIGINT (so that
 * unsigned values fit), BigDecimal for NUMERIC and DECIMAL, Float for REAL, Double for FLOAT and
 * DOUBLE, Boolean for BIT and BOOLEAN, String for character types, byte[] for binary types,
 * java.sql.Date, Time and Timestamp, IArray for ARRAY, and any object for other types. A getter
 * of one kind reads any type of that kind (getInteger reads every integer type, getVarChar every
 * character type); on a NULL value it returns null.
 */
public class DataWrapper
{
    /**
     * Types.NULL with no value until the first set; setNull keeps a type code with no value.
     */
    private int m_type = Types.NULL;
    private Object m_value;

    public IArray getArray() throws IncorrectTypeException
    {
        return (IArray) get(Types.ARRAY, Types.ARRAY == m_type);
    }

    public BigInteger getBigInt() throws IncorrectTypeException
    {
        // A kept BigInteger is returned as it is; every other integer type widens through
        // longValue.
        return (BigInteger) get(Types.BIGINT, TypeUtilities.isIntegerType(m_type));
    }

    public Boolean getBit() throws IncorrectTypeException
    {
        return (Boolean) get(Types.BIT, Types.BIT == m_type || Types.BOOLEAN == m_type);
    }

    public String getChar() throws IncorrectTypeException
    {
        // CHAR and LONGVARCHAR share the VARCHAR path, so any character type reads back as its
        // kept String.
        return getVarChar();
    }

    public Date getDate() throws IncorrectTypeException
    {
        return (Date) get(Types.DATE, Types.DATE == m_type);
    }

    public Double getDouble() throws IncorrectTypeException
    {
        return (Double) get(Types.DOUBLE, TypeUtilities.isApproximateNumericType(m_type));
    }

    public Long getInteger() throws IncorrectTypeException
    {
        // On a BIGINT this narrows through Number.longValue, which keeps only the low 64 bits of a
        // larger BigInteger.
        return (Long) get(Types.INTEGER, TypeUtilities.isIntegerType(m_type));
    }

    public String getLongVarChar() throws IncorrectTypeException
    {
        return getVarChar();
    }

    public byte[] getLongVarBinary() throws IncorrectTypeException
    {
        return (byte[]) get(Types.LONGVARBINARY, TypeUtilities.isBinaryType(m_type));
    }

    public BigDecimal getNumeric() throws IncorrectTypeException
    {
        return (BigDecimal) get(Types.NUMERIC, TypeUtilities.isExactNumericType(m_type));
    }

    /**
     * Returns the value as it is kept, or null.
     */
    public Object getObject()
    {
        return m_value;
    }

    public Float getReal() throws IncorrectTypeException
    {
        return (Float) get(Types.REAL, TypeUtilities.isApproximateNumericType(m_type));
    }

    public Integer getSmallInt() throws IncorrectTypeException
    {
        // On an INTEGER this narrows through intValue; e.g. a kept 4294967297 reads as 1.
        return (Integer) get(Types.SMALLINT, TypeUtilities.isIntegerType(m_type));
    }

    /**
     * Returns a TIME value with its zone; a plain Time is taken to be in the default zone.
     */
    public TimeTz getTimeTz() throws IncorrectTypeException
    {
        Time time = (Time) get(Types.TIME, Types.TIME == m_type);
        // A TimeTz keeps its own zone; a plain Time keeps its instant and gets a default-zone
        // calendar.
        return (null == time || time instanceof TimeTz) ? (TimeTz) time : new TimeTz(time.getTime(), null);
    }

    /**
     * Returns a TIMESTAMP value with its zone; a plain Timestamp is taken to be in the default
     * zone.
     */
    public TimestampTz getTimestampTz() throws IncorrectTypeException
    {
        Timestamp timestamp = (Timestamp) get(Types.TIMESTAMP, Types.TIMESTAMP == m_type);
        if (null == timestamp || timestamp instanceof TimestampTz)
        {
            return (TimestampTz) timestamp;
        }
        TimestampTz result = new TimestampTz(timestamp.getTime(), null);
        // Timestamp(long) keeps only milliseconds, so the nanoseconds are copied to keep
        // sub-millisecond digits.
        result.setNanos(timestamp.getNanos());
        return result;
    }

    /**
     * Returns the java.sql.Types code; Types.NULL until a value is set.
     */
    public int getType()
    {
        return m_type;
    }

    public String getVarChar() throws IncorrectTypeException
    {
        return (String) get(Types.VARCHAR, TypeUtilities.isCharacterType(m_type));
    }

    public boolean isNull()
    {
        // NULL means a null value, whatever type code is kept.
        return null == m_value;
    }

    /**
     * The long is boxed into a BigInteger, the class BIGINT is kept as.
     */
    public void setBigInt(long value)
    {
        set(Types.BIGINT, BigInteger.valueOf(value));
    }

    /**
     * Kept as BOOLEAN; getBit accepts both BOOLEAN and BIT.
     */
    public void setBoolean(boolean value)
    {
        set(Types.BOOLEAN, value);
    }

    public void setChar(String value)
    {
        set(Types.CHAR, value);
    }

    /**
     * Sets a value of the given type, converted to the class the type is kept as.
     *
     * @throws IncorrectTypeException If the value cannot be held as that type.
     */
    public void setData(int type, Object value) throws IncorrectTypeException
    {
        // A null value skips conversion, because the Number casts in toTypeClass would fail on
        // null; a value of the wrong class becomes IncorrectTypeException.
        try
        {
            set(type, (null == value) ? null : toTypeClass(type, value));
        }
        catch (ClassCastException e)
        {
            throw new IncorrectTypeException();
        }
    }

    public void setDate(Date value)
    {
        set(Types.DATE, value);
    }

    public void setDouble(double value)
    {
        set(Types.DOUBLE, value);
    }

    /**
     * INTEGER is kept as Long, so the full 32-bit unsigned range fits.
     */
    public void setInteger(long value)
    {
        set(Types.INTEGER, value);
    }

    public void setLongVarBinary(byte[] value)
    {
        set(Types.LONGVARBINARY, value);
    }

    /**
     * Keeps the type code, so getType still tells what kind of NULL this is.
     */
    public void setNull(int type)
    {
        set(type, null);
    }

    public void setNumeric(BigDecimal value)
    {
        set(Types.NUMERIC, value);
    }

    public void setReal(float value)
    {
        set(Types.REAL, value);
    }

    public void setSmallInt(int value)
    {
        set(Types.SMALLINT, value);
    }

    public void setTime(Time value)
    {
        set(Types.TIME, value);
    }

    public void setTimestamp(Timestamp value)
    {
        set(Types.TIMESTAMP, value);
    }

    public void setVarChar(String value)
    {
        set(Types.VARCHAR, value);
    }

    /**
     * Returns the value converted to the class of asType, when the kept type is accepted.
     */
    private Object get(int asType, boolean isAccepted) throws IncorrectTypeException
    {
        // NULL is checked first, so any getter returns null for a NULL, even from a type it does
        // not accept.
        if (null == m_value)
        {
            return null;
        }
        if (!isAccepted)
        {
            throw new IncorrectTypeException();
        }
        // Converting on read lets a getter of one kind read a narrower or wider type of that kind.
        return toTypeClass(asType, m_value);
    }

    private void set(int type, Object value)
    {
        // No check or conversion here; callers pass values already in the class their type is kept
        // as.
        m_type = type;
        m_value = value;
    }

    /**
     * @throws ClassCastException If the value is not of a class the type can be made from.
     */
    private static Object toTypeClass(int type, Object value)
    {
        switch (type)
        {
            case Types.TINYINT:
                // Narrowing follows Number, so an out-of-range value wraps; e.g. 70000 as TINYINT
                // gives 4464.
                return ((Number) value).shortValue();
            case Types.SMALLINT:
                return ((Number) value).intValue();
            case Types.INTEGER:
                return ((Number) value).longValue();
            case Types.BIGINT:
                return (value instanceof BigInteger) ? value : BigInteger.valueOf(((Number) value).longValue());
            case Types.REAL:
                return ((Number) value).floatValue();
            case Types.FLOAT:
            case Types.DOUBLE:
                return ((Number) value).doubleValue();
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Exact numbers must already be BigDecimal; a Long here throws ClassCastException.
                return (BigDecimal) value;
            case Types.BIT:
            case Types.BOOLEAN:
                return (Boolean) value;
            case Types.DATE:
                return (Date) value;
            case Types.TIME:
                return (Time) value;
            case Types.TIMESTAMP:
                return (Timestamp) value;
            case Types.ARRAY:
                return (IArray) value;
            default:
                // Character and binary types are checked by class; any other type keeps the value
                // unchanged.
                if (TypeUtilities.isCharacterType(type))
                {
                    return (String) value;
                }
                return TypeUtilities.isBinaryType(type) ? (byte[]) value : value;
        }
    }
}
