package com.amazon.dsi.dataengine.utilities;

/**
 * The direction of a parameter. The values are the JDBC parameter mode codes, with 5 for the
 * return value of a function.
 */
public enum ParameterType
{
    UNKNOWN(0),
    INPUT(1),
    INPUT_OUTPUT(2),
    /**
     * No constant has 3, since 3 is not a JDBC parameter mode.
     */
    OUTPUT(4),
    RETURN_VALUE(5);

    private final int m_value;

    private ParameterType(int value)
    {
        m_value = value;
    }

    /**
     * Returns the constant with the given value, or UNKNOWN for a value none has.
     */
    public static ParameterType getEnumByValue(int value)
    {
        // Linear scan over the constants; a value none has, such as 3, gives UNKNOWN rather than
        // an error.
        for (ParameterType type : values())
        {
            if (type.m_value == value)
            {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getIntValue()
    {
        return m_value;
    }
}
