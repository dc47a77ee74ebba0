/*
 * A timestamp with time zone offset and an era flag, rendered in PostgreSQL text form. Output is
 * the TIMESTAMP_FORMAT date-time, then fractional seconds cut to six digits, then a signed hour
 * offset with optional minutes, then " BC" for early dates. Long.MIN_VALUE and Long.MAX_VALUE
 * become "-infinity" and "infinity". The one-argument constructor derives the offset and era
 * itself, while the five-argument one takes both from the caller.
 */
package com.amazon.redshift.api;

import com.amazon.dsi.dataengine.utilities.TimestampTz;

import java.util.Calendar;

public class PGTimestamp extends TimestampTz
{
    private static final long serialVersionUID = 3723996436961531836L;
    private int offSetHour = 0;
    private int offSetMinute = 0;
    private boolean isAD = true;

    /*
     * first millisecond of Gregorian Calendar for 01-01-0001 AD
     */
    private static final long FIRST_AD_TIMESTAMP = -62135769599767L;

    public PGTimestamp(long timestamp)
    {
        super(timestamp, null);
        // getRawOffset excludes daylight saving. Example: -16200000 ms gives hour
        // -16200000/3600000 = -4 and minute (-270) % 60 = -30; Java's remainder keeps the sign.
        int offset = getTimezoneCalendar().getTimeZone().getRawOffset();
        this.offSetHour = offset / 3600000;
        this.offSetMinute = (offset/60000) % 60;
        // Only values strictly earlier than the constant are marked BC; an equal value counts as
        // AD.
        if(FIRST_AD_TIMESTAMP > timestamp)
        {
            isAD = false;
        }
    }

    public PGTimestamp(long timestamp,
        int offSetHour,
        int offSetMinute,
        boolean isAD,
        Calendar calendar)
    {
        super(timestamp, calendar);
        this.offSetHour = offSetHour;
        this.offSetMinute = offSetMinute;
        this.isAD = isAD;
    }

    public String toString()
    {
        // Repeats the checks in getPostgresqlString, so both methods return the same text for
        // every value.
        if(Long.MIN_VALUE == getTime())
        {
            return "-infinity";
        }
        else if(Long.MAX_VALUE == getTime())
        {
            return "infinity";
        }
        else
        {
            return getPostgresqlString();
        }
    }

    /*
     * Gets the TimestampTz as a String in the postgresql format
     */
    public String getPostgresqlString()
    {
        if(Long.MIN_VALUE == getTime())
        {
            return "-infinity";
        }
        else if(Long.MAX_VALUE == getTime())
        {
            return "infinity";
        }
        else
        {
            StringBuilder builder = new StringBuilder();


            Calendar calender = getTimezoneCalendar();
            calender.setTime(getAdjustedTimestamp());
            builder.append(PGDataTypeUtilities.TIMESTAMP_FORMAT.get().format(calender.getTime()));

            // Zero-padded to nine digits.
            String nanoSecondStr = String.format("%09d", getNanos());
            // Example: nanos 123456789 gives "123456789", appended as ".123456789", then the last
            // three characters are deleted to leave ".123456". Nanos 500 gives ".000000".
            if(0 < getNanos())
            {
                builder.append(".");
                builder.append(nanoSecondStr);
                if (6 < nanoSecondStr.length()) {
                    builder.delete(builder.length() - (nanoSecondStr.length() - 6), builder.length());
                }
            }

            // an hour offset of 25 means no time zone offset is shown
            if (PGDataTypeUtilities.UNINITIALIZED_TIMEZONE != offSetHour)
            {
                // The sign comes from the hour alone. Example: hour 5 and minute 30 give "+05:30",
                // and hour -8 with minute 0 gives "-08".
                builder.append(offSetHour < 0 ? '-' : '+');
                if(0 != offSetHour) 
                {
                    builder.append(String.format("%02d", Math.abs(offSetHour)));
                } 
                else
                {
                    builder.append("00");
                }
    
                if(0 != offSetMinute) 
                {
                    builder.append(":");
                    builder.append(String.format("%02d", Math.abs(offSetMinute)));
                }
            }

            // " BC" is appended after the offset, so it always ends the string.
            if (!isAD)
            {
            	builder.append(" BC");
            }
            
            return builder.toString();
        }
    }
}
