package com.amazon.dsi.ext.aetree;

import java.security.InvalidParameterException;

/** The scalar functions of the native engine, in the order of its integer ids. */
public enum ScalarFunctionID
{
    /**
     * Each constant's ordinal is its native integer id. Inserting, removing or reordering
     * constants changes the function every id maps to.
     */
    ASCII, BIT_LENGTH, CHAR, CHAR_LENGTH, CHARACTER_LENGTH, CONCAT, DIFFERENCE, INSERT, LCASE,
    LEFT, LENGTH, LOCATE, LTRIM, OCTET_LENGTH, POSITION, REPEAT, REPLACE, RIGHT, RTRIM, SOUNDEX,
    SPACE, SUBSTRING, UCASE,
    ABS, ACOS, ASIN, ATAN, ATAN2, CEILING, COS, COT, DEGREES, EXP, FLOOR, LOG, LOG10, MOD, PI,
    POWER, RADIANS, RAND, ROUND, SIGN, SIN, SQRT, TAN, TRUNCATE,
    CURDATE, CURRENT_DATE, CURRENT_TIME, CURRENT_TIMESTAMP, CURTIME, DAYNAME, DAYOFMONTH,
    DAYOFWEEK, DAYOFYEAR, EXTRACT, HOUR, MINUTE, MONTH, MONTHNAME, NOW, QUARTER, SECOND,
    TIMESTAMPADD, TIMESTAMPDIFF, WEEK, YEAR,
    DATABASE, IFNULL, USER, CONVERT, CAST,

    /** Should never be met. */
    INVALID;

    /**
     * Cached once, because values() returns a new array on each call.
     */
    private static final ScalarFunctionID[] s_mappingTable = ScalarFunctionID.values();

    /**
     * Maps the native integer id (its ordinal here; -1 for none) to the enumeration.
     */
    public static ScalarFunctionID getID(int id)
    {
        if (-1 == id)
        {
            return INVALID;
        }
        // INVALID has an ordinal too, so its own index also maps to INVALID. Any id below -1 or
        // past the end throws.
        if ((0 <= id) && (s_mappingTable.length > id))
        {
            return s_mappingTable[id];
        }
        throw new InvalidParameterException();
    }
}
