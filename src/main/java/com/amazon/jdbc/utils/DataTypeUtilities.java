package com.amazon.jdbc.utils;

import com.amazon.dsi.dataengine.utilities.TimestampTz;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.util.Calendar;

/**
 * Static conversions between wire bytes and Java values: UTF-8 text, hexadecimal, big-endian
 * integers and numbers in their text form.
 */
public class DataTypeUtilities
{
    /**
     * Indexed by a nibble value from 0 to 15, so the output is always lower-case.
     */
    private static final byte[] s_hexDigits = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /**
     * @return The UTF-8 bytes of the text; no bytes for null.
     */
    public static byte[] toUTF8ByteArray(String value)
    {
        return (null == value) ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
    }

    public static String toUTF8String(byte[] bytes)
    {
        // Null gives null here, unlike toUTF8ByteArray, which turns null into no bytes.
        return (null == bytes) ? null : toUTF8String(bytes, 0, bytes.length);
    }

    public static String toUTF8String(byte[] bytes, int offset, int length)
    {
        return new String(bytes, offset, length, StandardCharsets.UTF_8);
    }

    /**
     * @return Two lower-case hexadecimal digits per byte, as ASCII bytes.
     */
    public static byte[] toHexString(byte[] bytes)
    {
        byte[] hex = new byte[2 * bytes.length];
        for (int i = 0; i < bytes.length; i++)
        {
            // The mask after the shift drops the sign bits. Byte 0xA5 is -91 and shifts to -6;
            // masking gives 10, digit 'a', so the pair is "a5".
            hex[2 * i] = s_hexDigits[(bytes[i] >> 4) & 0x0F];
            hex[2 * i + 1] = s_hexDigits[bytes[i] & 0x0F];
        }
        return hex;
    }

    /**
     * @return The big-endian int of the first four bytes.
     */
    public static int toInt(byte[] bytes)
    {
        // Fewer than four bytes throw BufferUnderflowException; bytes after the fourth are
        // ignored.
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * The number parsers below read the text form of a number; an unquoted NULL, as an array
     * element of the server, gives null.
     *
     * @throws NumberFormatException If the text is no number.
     */
    public static Long toLong(byte[] bytes, int offset, int length)
    {
        String text = toNumberText(bytes, offset, length);
        return (null == text) ? null : Long.valueOf(text);
    }

    public static Integer toInteger(byte[] bytes, int offset, int length)
    {
        String text = toNumberText(bytes, offset, length);
        return (null == text) ? null : Integer.valueOf(text);
    }

    public static Short toShort(byte[] bytes, int offset, int length)
    {
        String text = toNumberText(bytes, offset, length);
        return (null == text) ? null : Short.valueOf(text);
    }

    public static BigDecimal toBigDecimal(byte[] bytes, int offset, int length)
    {
        String text = toNumberText(bytes, offset, length);
        return (null == text) ? null : new BigDecimal(text);
    }

    public static Float toFloat(byte[] bytes, int offset, int length)
    {
        String text = toNumberText(bytes, offset, length);
        return (null == text) ? null : Float.valueOf(text);
    }

    public static Double toDouble(byte[] bytes, int offset, int length)
    {
        String text = toNumberText(bytes, offset, length);
        return (null == text) ? null : Double.valueOf(text);
    }

    /**
     * @return The date of the timestamp as seen in its own zone, at midnight in the calendar's
     *         zone (the default zone when calendar is null).
     */
    public static Date castTimestampToDate(TimestampTz timestamp, Calendar calendar)
    {
        Calendar source = fieldsOf(timestamp);
        Calendar target = targetCalendar(calendar);
        // set(year, month, day) does not touch the era, and clear() leaves it at its default.
        // Without this line a BC date would come out as AD.
        target.set(Calendar.ERA, source.get(Calendar.ERA));
        target.set(source.get(Calendar.YEAR), source.get(Calendar.MONTH), source.get(Calendar.DAY_OF_MONTH));
        return new Date(target.getTimeInMillis());
    }

    /**
     * @return The time of day of the timestamp as seen in its own zone, on 1970-01-01 in the
     *         calendar's zone (the default zone when calendar is null).
     */
    public static Time castTimestampToTime(TimestampTz timestamp, Calendar calendar)
    {
        Calendar source = fieldsOf(timestamp);
        Calendar target = targetCalendar(calendar);
        // Every other field was cleared, so only these fields and the milliseconds below define
        // the instant.
        target.set(1970, Calendar.JANUARY, 1, source.get(Calendar.HOUR_OF_DAY), source.get(Calendar.MINUTE),
            source.get(Calendar.SECOND));
        target.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));
        return new Time(target.getTimeInMillis());
    }

    private static Calendar fieldsOf(TimestampTz timestamp)
    {
        // The clone keeps the timestamp's own calendar unchanged while it is read in the
        // timestamp's zone.
        Calendar source = (Calendar) timestamp.getTimezoneCalendar().clone();
        source.setTimeInMillis(timestamp.getTime());
        return source;
    }

    private static Calendar targetCalendar(Calendar calendar)
    {
        Calendar target = (null == calendar) ? Calendar.getInstance() : (Calendar) calendar.clone();
        // Clearing drops the current time and all fields but keeps the zone. The caller's calendar
        // is cloned and never changed.
        target.clear();
        return target;
    }

    private static String toNumberText(byte[] bytes, int offset, int length)
    {
        // Whitespace is trimmed first, so " 42 " parses as 42 and " null " reads as NULL.
        String text = toUTF8String(bytes, offset, length).trim();
        return "NULL".equalsIgnoreCase(text) ? null : text;
    }
}
