package com.amazon.dsi.dataengine.utilities;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.JDBCType;
import java.sql.Types;

/**
 * The SQL type of a column or parameter: its java.sql.Types code and name, precision, scale and
 * sign.
 */
public class TypeMetadata
{
    private final short m_type;
    private final String m_typeName;
    private short m_precision;
    private short m_scale;

    /**
     * The leading field precision of an interval type; the length of a character or binary type.
     */
    private int m_intervalPrecision;
    private final boolean m_isSigned;
    /**
     * Types are sortable unless setIsSortable says otherwise.
     */
    private boolean m_isSortable = true;

    public TypeMetadata(
        short type,
        String typeName,
        short precision,
        short scale,
        int intervalPrecision,
        boolean isSigned)
    {
        m_type = type;
        m_typeName = typeName;
        m_precision = precision;
        m_scale = scale;
        m_intervalPrecision = intervalPrecision;
        m_isSigned = isSigned;
    }

    /**
     * Builds the metadata of a type with its default name, precision and scale; numbers are
     * signed.
     *
     * @throws ErrorException If sqlType is not a type code.
     */
    public static TypeMetadata createTypeMetadata(int sqlType) throws ErrorException
    {
        String name;
        try
        {
            // Interval codes are tested first because JDBCType has no constants for them.
            // JDBCType.valueOf throws IllegalArgumentException for any code it does not know.
            name = TypeUtilities.isIntervalType(sqlType) ? "INTERVAL" : JDBCType.valueOf(sqlType).getName();
        }
        catch (IllegalArgumentException e)
        {
            // An unknown code becomes the driver's unsupported-type error of kind DATA.
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.DATA_TYPE_UNSUPPORTED_NUM.name(), String.valueOf(sqlType), ExceptionType.DATA);
        }
        // Character and binary types default to length 1; other types have no length.
        int length = TypeUtilities.isCharacterOrBinaryType(sqlType) ? 1 : 0;
        short precision;
        short scale = 0;
        switch (sqlType)
        {
            case Types.TINYINT:
                // Digits in the largest value of each integer type, e.g. 10 for INTEGER's
                // 2147483647 and 19 for BIGINT.
                precision = 3;
                break;
            case Types.SMALLINT:
                precision = 5;
                break;
            case Types.INTEGER:
                precision = 10;
                break;
            case Types.BIGINT:
                precision = 19;
                break;
            case Types.REAL:
                // Decimal digits a float holds; FLOAT and DOUBLE below hold 15.
                precision = 7;
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                precision = 15;
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Default precision for exact numbers, with scale 0.
                precision = 38;
                break;
            case Types.TIME:
            case Types.TIMESTAMP:
                // Six fractional second digits; getColumnSize then gives 15 for TIME and 26 for
                // TIMESTAMP.
                precision = 6;
                scale = 6;
                break;
            default:
                // Precision follows the length: 1 for character and binary types, otherwise 0.
                precision = (short) length;
        }
        // Intervals get a leading field precision of 2, and only number types are signed.
        return new TypeMetadata((short) sqlType, name, precision, scale,
            TypeUtilities.isIntervalType(sqlType) ? 2 : length, TypeUtilities.isNumberType(sqlType));
    }

    public int getIntervalPrecision()
    {
        return m_intervalPrecision;
    }

    /**
     * Returns the number of digits of a number, or of fractional second digits of a time or
     * timestamp.
     */
    public short getPrecision()
    {
        return m_precision;
    }

    /**
     * Returns the number of digits after the decimal point.
     */
    public short getScale()
    {
        return m_scale;
    }

    /**
     * Returns the java.sql.Types code.
     */
    public short getType()
    {
        return m_type;
    }

    public String getTypeName()
    {
        return m_typeName;
    }

    public boolean isCharacterType()
    {
        return TypeUtilities.isCharacterType(m_type);
    }

    public boolean isExactNumericType()
    {
        return TypeUtilities.isExactNumericType(m_type);
    }

    public boolean isIntervalType()
    {
        return TypeUtilities.isIntervalType(m_type);
    }

    public boolean isSigned()
    {
        return m_isSigned;
    }

    /**
     * Whether values of the type can be ordered, as ORDER BY needs.
     */
    public boolean isSortable()
    {
        return m_isSortable;
    }

    public void setIntervalPrecision(int intervalPrecision)
    {
        m_intervalPrecision = intervalPrecision;
    }

    public void setIsSortable(boolean isSortable)
    {
        m_isSortable = isSortable;
    }

    public void setPrecision(short precision)
    {
        m_precision = precision;
    }

    public void setScale(short scale)
    {
        m_scale = scale;
    }
}
