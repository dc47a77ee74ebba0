package com.amazon.dsi.ext.aetree;

import java.security.InvalidParameterException;

/** An enumeration describing the literal types for the literal value. */
public enum LiteralType
{
    /** LITERAL APPROXIMATE NUMERIC. */
    APPROXIMATE_NUMERIC, 
    /** LITERAL BINARY. */
    BINARY, 
    /** LITERAL CHARACTER String. */
    CHARACTER_STRING, 
    /** LITERAL DATA TYPE. */
    DATA_TYPE, 
    /** LITERAL DATE. */
    DATE, 
    /** LITERAL DECIMAL. */
    DECIMAL, 
    /** LITERAL GUID / Unique ID. */
    GUID, 
    /** LITERAL TIME. */
    TIME, 
    /** LITERAL TIMESTAMP. */
    TIMESTAMP, 
    /** LITERAL UNSIGNED INTEGER. */
    UNSIGNED_INTEGER, 
    /** LITERAL INTERVAL YEAR. */
    INTERVAL_YEAR,
    /** LITERAL INTERVAL YEAR TO MONTH. */
    INTERVAL_YEAR_MONTH,
    /** LITERAL INTERVAL MONTH. */
    INTERVAL_MONTH,
    /** LITERAL INTERVAL DAY. */
    INTERVAL_DAY,
    /** LITERAL INTERVAL DAY TO HOUR. */
    INTERVAL_DAY_HOUR,
    /** LITERAL INTERVAL DAY TO MINUTE. */
    INTERVAL_DAY_MINUTE,
    /** LITERAL INTERVAL DAY TO SECOND. */
    INTERVAL_DAY_SECOND,
    /** LITERAL INTERVAL HOUR. */
    INTERVAL_HOUR,
    /** LITERAL INTERVAL HOUR TO MINUTE. */
    INTERVAL_HOUR_MINUTE,
    /** LITERAL INTERVAL HOUR TO SECOND. */
    INTERVAL_HOUR_SECOND,
    /** LITERAL INTERVAL MINUTE. */
    INTERVAL_MINUTE,
    /** LITERAL INTERVAL MINUTE TO SECOND. */
    INTERVAL_MINUTE_SECOND,
    /** LITERAL INTERVAL SECOND. */
    INTERVAL_SECOND,
    /** LITERAL NULL. */
    NULL, 

    /** Should never encounter these. */
    INVALID;
    
    /** Mapping table that maps the enumeration to the integer values used by the Pantheon native code. */
    private static final LiteralType[] s_mappingTable = LiteralType.values();
    
    /** Maps an integer value to the enumeration type.
     * @param value the integer value used by Pantheon.
     * @return The mapped enumeration.
     */
    public static final LiteralType getType(int value) 
    {
        // -1 gives INVALID, and other values are ordinals. Inserting a constant mid-list shifts
        // every later mapping, so 23 is NULL only while the order holds.
        if(-1 == value) { return INVALID; }
        if((0 <= value) && (s_mappingTable.length > value)) { return s_mappingTable[value]; }
        // Unknown native codes are rejected instead of being mapped to INVALID.
        throw new InvalidParameterException();
    }
}
