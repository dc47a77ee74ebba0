package com.amazon.dsi.ext.aetree;

import java.security.InvalidParameterException;

/** An enumeration describing the comparison types for the predication expression type. */
public enum ComparisonType
{
    /** Equality comparison. */
    EQUAL, 
    /** Inequality comparison. */
    NOT_EQUAL, 
    /** Greater than comparison. */
    GREATER_THAN, 
    /** Greater than or equal to comparison. */
    GREATER_THAN_OR_EQUAL, 
    /** Less than comparison. */
    LESS_THAN, 
    /** Less than or equal to comparison. */
    LESS_THAN_OR_EQUAL, 

    /** Should never encounter these. */
    INVALID;
    
    /** Mapping table that maps the enumeration to the integer values used by the Pantheon native code. */
    private static final ComparisonType[] s_mappingTable = ComparisonType.values();
    
    /** Maps an integer value to the enumeration type.
     * @param value the integer value used by Pantheon.
     * @return The mapped enumeration.
     */
    public static final ComparisonType getType(int value) 
    {
        // -1 maps to INVALID; other values index by ordinal, so reordering constants changes the
        // mapping.
        if(-1 == value) { return INVALID; }
        // The lookup is by ordinal: 4 yields LESS_THAN, and 6 yields INVALID, since INVALID is the
        // last entry.
        if((0 <= value) && (s_mappingTable.length > value)) { return s_mappingTable[value]; }
        // Values below -1 or past the end of the table throw.
        throw new InvalidParameterException();
    }

    /** Returns a reversed comparison type:
     * <LI> LT becomes GT
     * <LI> LE becomes GE
     * <LI> GT becomes LT
     * <LI> GE becomes LE
     * <LI> EQ remains unchanged
     * <LI> NE remains unchanged
     * 
     * @param ct the ComparisonType to reverse.
     * @return a reversed comparison type.
     */
    public static final ComparisonType reverse(ComparisonType ct)
    {
        // This swaps the operand sides, it does not negate: a < b becomes b > a. EQUAL, NOT_EQUAL
        // and INVALID fall through unchanged.
        switch(ct)
        {
            case GREATER_THAN : return LESS_THAN;
            case GREATER_THAN_OR_EQUAL : return LESS_THAN_OR_EQUAL;
            
            case LESS_THAN : return GREATER_THAN;
            case LESS_THAN_OR_EQUAL : return GREATER_THAN_OR_EQUAL;
            
            default : return ct;
        }
    }

    /** Returns the comparison operator, padded with spaces, for use between two expressions.
     * <br>
     * Example: <code>5 > 100</code>
     * 
     * @return A string representation of the comparison operator.
     */
    @Override
    public String toString() 
    {
        // Each operator is returned with surrounding spaces so callers can concatenate operands
        // directly.
        switch(this)
        {
           case GREATER_THAN : return " > ";
           case GREATER_THAN_OR_EQUAL : return " >= ";
           case LESS_THAN : return " < ";
           case LESS_THAN_OR_EQUAL : return " <= ";
           
           case EQUAL : return " = ";
           case NOT_EQUAL : return " <> ";
           
           // INVALID falls through to this error text rather than throwing, so printing never
           // fails.
           default : return " [ERROR: Unknown comparison type] ";
        } 
    }
}
