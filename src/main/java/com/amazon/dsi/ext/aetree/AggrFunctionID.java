package com.amazon.dsi.ext.aetree;

import java.security.InvalidParameterException;

/** An enumeration describing the function types of an aggregate function. */
public enum AggrFunctionID
{
    /** Average aggregate function. */
    AVG, 
    /** Count aggregate function. */
    COUNT, 
    /** Count of all aggregate function. */
    COUNT_STAR, 
    /** Maximum aggregate function. */
    MAX, 
    /** Minimum aggregate function. */
    MIN, 
    /** Standard deviation aggregate function. */
    STDDEV, 
    /** Population standard deviation aggregate function. */
    STDDEV_POP, 
    /** Summation aggregate function. */
    SUM, 
    /** Variance aggregate function. */
    VAR, 
    /** Population variance aggregate function. */
    VAR_POP, 

    /** Should never encounter these. */
    INVALID;
    
    /** Mapping table that maps the enumeration to the integer values used by the Pantheon native code. */
    private static final AggrFunctionID[] s_mappingTable = AggrFunctionID.values();
    
    /** Maps an integer value to the enumeration type.
     * @param value the integer value used by Pantheon.
     * @return The mapped enumeration.
     */
    public static final AggrFunctionID getID(int value) 
    {
        // -1 is the native sentinel for "no function" and maps to INVALID instead of raising an
        // error.
        if(-1 == value) { return INVALID; }
        // The integer is used as the ordinal, so constants must stay in the same order as the
        // native values. For example, 1 maps to COUNT, and 10 also reaches INVALID by position.
        if((0 <= value) && (s_mappingTable.length > value)) { return s_mappingTable[value]; }
        // Any other negative or too-large value is rejected.
        throw new InvalidParameterException();
    }
}
