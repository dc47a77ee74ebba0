package com.amazon.dsi.dataengine.utilities;

import java.sql.Types;

/**
 * Classification and sizes of java.sql.Types codes. The interval codes are 101 to 113 (year,
 * month, day, hour, minute, second, year to month, day to hour, day to minute, day to second, hour
 * to minute, hour to second, minute to second); -8, -9 and -10 are wide character codes and -11
 * is GUID.
 */
public final class TypeUtilities
{
    /**
     * Interval codes run from 101 to 113 inclusive; isIntervalType and
     * getIntervalCodeFromConciseType rely on this range.
     */
    private static final int INTERVAL_YEAR = 101;
    private static final int INTERVAL_MINUTE_TO_SECOND = 113;
    private static final int GUID = -11;

    private TypeUtilities()
    {
    }

    /**
     * Returns the number of characters a value of the type takes at most: the length for character
     * types, the precision for numbers, the text length for dates and times.
     */
    public static long getColumnSize(TypeMetadata metadata)
    {
        // Fractional seconds add a point and their digits, so scale 6 adds 7 and scale 0 adds
        // nothing.
        int fraction = (0 < metadata.getScale()) ? metadata.getScale() + 1 : 0;
        switch (metadata.getType())
        {
            case Types.DATE:
                return 10;
            case Types.TIME:
                // hh:mm:ss takes 8 characters, so TIME with scale 6 is 15.
                return 8 + fraction;
            case Types.TIMESTAMP:
                // yyyy-mm-dd hh:mm:ss takes 19 characters, so TIMESTAMP with scale 6 is 26.
                return 19 + fraction;
            case GUID:
                // A GUID in text form: 32 hex digits and 4 hyphens.
                return 36;
            default:
                // Character and binary lengths are kept in the interval precision field; other
                // types use precision.
                return isCharacterOrBinaryType(metadata.getType())
                    ? metadata.getIntervalPrecision() : metadata.getPrecision();
        }
    }

    /**
     * Returns the number of characters needed to show a value: a sign and digits for numbers, two
     * hex digits per byte for binary types, the column length otherwise.
     */
    public static long getDisplaySize(TypeMetadata metadata, long columnLength)
    {
        int type = metadata.getType();
        switch (type)
        {
            case Types.BIT:
            case Types.BOOLEAN:
                return 1;
            case Types.REAL:
                return 14;
            case Types.FLOAT:
            case Types.DOUBLE:
                return 24;
            case Types.NUMERIC:
            case Types.DECIMAL:
                // Room for a sign and a decimal point, e.g. precision 38 gives 40.
                return metadata.getPrecision() + 2;
            default:
                if (isIntegerType(type))
                {
                    // A sign is counted only for signed types, e.g. a signed INTEGER gives 11.
                    return metadata.getPrecision() + (metadata.isSigned() ? 1 : 0);
                }
                // Two hex digits per byte, e.g. 16 bytes show as 32 characters.
                return isBinaryType(type) ? 2 * columnLength : columnLength;
        }
    }

    /**
     * Returns the datetime or interval subcode of a type (1 to 3 for date, time and timestamp, 1
     * to 13 for the intervals), or 0 for other types.
     */
    public static short getIntervalCodeFromConciseType(int type)
    {
        switch (type)
        {
            case Types.DATE:
                return 1;
            case Types.TIME:
                return 2;
            case Types.TIMESTAMP:
                return 3;
            default:
                // 101 to 113 map to 1 to 13 by subtracting 100.
                return (short) (isIntervalType(type) ? type - 100 : 0);
        }
    }

    /**
     * Returns 9 (datetime) for date and time types, 10 (interval) for interval types, and the type
     * itself for the others.
     */
    public static short getVerboseTypeFromConciseType(int type)
    {
        if (Types.DATE == type || Types.TIME == type || Types.TIMESTAMP == type)
        {
            return 9;
        }
        // Every other type passes through as its own code.
        return (short) (isIntervalType(type) ? 10 : type);
    }

    public static boolean isApproximateNumericType(int type)
    {
        return Types.REAL == type || Types.FLOAT == type || Types.DOUBLE == type;
    }

    public static boolean isBinaryType(int type)
    {
        return Types.BINARY == type || Types.VARBINARY == type || Types.LONGVARBINARY == type;
    }

    public static boolean isCharacterOrBinaryType(int type)
    {
        return isCharacterType(type) || isBinaryType(type);
    }

    public static boolean isCharacterType(int type)
    {
        switch (type)
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case -8:
            case -10:
                return true;
            default:
                return false;
        }
    }

    public static boolean isDateTimeType(int type)
    {
        switch (type)
        {
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            case Types.TIME_WITH_TIMEZONE:
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return true;
            default:
                return false;
        }
    }

    /**
     * True for NUMERIC and DECIMAL only.
     */
    public static boolean isExactNumericType(int type)
    {
        return Types.NUMERIC == type || Types.DECIMAL == type;
    }

    public static boolean isIntegerType(int type)
    {
        return Types.TINYINT == type || Types.SMALLINT == type || Types.INTEGER == type || Types.BIGINT == type;
    }

    public static boolean isIntervalType(int type)
    {
        return INTERVAL_YEAR <= type && INTERVAL_MINUTE_TO_SECOND >= type;
    }

    public static boolean isNumberType(int type)
    {
        return isIntegerType(type) || isExactNumericType(type) || isApproximateNumericType(type);
    }
}
