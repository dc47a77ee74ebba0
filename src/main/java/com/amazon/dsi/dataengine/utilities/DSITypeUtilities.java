package com.amazon.dsi.dataengine.utilities;

import java.sql.Types;

/**
 * Helpers for the data sources that fill a DataWrapper.
 */
public final class DSITypeUtilities
{
    private DSITypeUtilities()
    {
    }

    /**
     * Puts the part of value that starts at offset and is at most maxSize characters long (all of
     * the rest when maxSize is not positive) into data as VARCHAR; a null value gives NULL.
     *
     * @return True if characters are left past the part taken.
     */
    public static boolean outputVarCharStringData(String value, DataWrapper data, long offset, long maxSize)
    {
        if (null == value)
        {
            data.setNull(Types.VARCHAR);
            return false;
        }
        // A negative offset counts as 0 and one past the end as the end. E.g. "abcdef" at offset 2
        // with maxSize 3 gives "cde" and returns true; an offset past the end gives "" and false.
        int start = (int) Math.min(Math.max(offset, 0), value.length());
        int end = (0 < maxSize) ? (int) Math.min(value.length(), start + maxSize) : value.length();
        data.setVarChar(value.substring(start, end));
        return end < value.length();
    }
}
