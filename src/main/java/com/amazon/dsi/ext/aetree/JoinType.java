package com.amazon.dsi.ext.aetree;

import java.security.InvalidParameterException;

/** An enumeration describing the join types for the rel join expr type. */
public enum JoinType
{
    /** Join type INNER. */
    INNER, 
    /** Join type LEFT_OUTER. */
    LEFT_OUTER, 
    /** Join type RIGHT_OUTER. */
    RIGHT_OUTER, 
    /** Join type FULL_OUTER. */
    FULL_OUTER, 

    /** Should never encounter these. */
    INVALID;
    
    /** Mapping table that maps the enumeration to the integer values used by the Pantheon native code. */
    private static final JoinType[] s_mappingTable = JoinType.values();
    
    /** Maps an integer value to the enumeration type.
     * @param value the integer value used by Pantheon.
     * @return The mapped enumeration.
     */
    public static final JoinType getType(int value) 
    {
        // -1 gives INVALID, and indexes follow the ordinal order, so 2 is RIGHT_OUTER.
        if(-1 == value) { return INVALID; }
        if((0 <= value) && (s_mappingTable.length > value)) { return s_mappingTable[value]; }
        // Out-of-range native values other than -1 throw.
        throw new InvalidParameterException();
    }
}
