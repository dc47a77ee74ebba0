/*
 * Turns the text form of an array value, held as bytes, into a Java array whose element class
 * follows a java.sql.Types code. parseArray hands the byte range to parse. parse walks the range
 * once, tracking quote and backslash state, and gathers each element's bytes into a buffer. When
 * an unquoted comma or closing brace ends an element, it converts the buffer through
 * PGDataTypeUtilities. createTypedArray then picks the array class for the same type code, and
 * parseArray copies the converted list into it; time and timestamp elements are built through
 * Calendar helpers that work in the default time zone.
 */
package com.amazon.redshift.core;

import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.api.PGTimestamp;
import com.amazon.support.exceptions.ErrorException;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds only static helpers and constants, so separate parse calls share no state.
 */
public class PGArrayParser {
    /**
     * Delimiter bytes are compared against single raw bytes; all are ASCII, so a match can never
     * fall inside a multi-byte UTF-8 character, whose bytes all have the high bit set.
     */
    static final byte UTF8LEFTCURLYBRACE = '{';
    static final byte UTF8RIGHTCURLYBRACE = '}';
    static final byte UTF8DOUBLEQUOTE = '\"';
    static final byte UTF8COMMA = ',';
    static final byte UTF8BACKSLASH = '\\';
    static final byte UTF8SPACE = ' ';

    /**
     * Returns the converted elements in input order, with null for each bare NULL. An element is
     * emitted only when an unquoted comma or closing brace is reached, and an empty buffer at a
     * delimiter adds nothing. For example, {} gives an empty list and {a,NULL,"NULL"} as VARCHAR
     * gives "a", null and "NULL". Conversion failures from PGDataTypeUtilities or Byte.valueOf
     * propagate to the caller.
     */
    private static List<?> parse (byte[] bytes, int type, int offset, int length) throws ErrorException {
        /**
         * parsed array elements
         */
        List<Object> list = new ArrayList<>();
        // True between an opening and closing unescaped quote; while set, commas and braces are
        // kept as element text rather than acting as delimiters.
        boolean inQuotes = false;
        //this is for escaping double quotations
        boolean escape = false;

        /**
         * index of the previous unescaped double quotation
         */
        int lastdoublequote = -1;
        // Collects the raw bytes of the current element; it is replaced with a fresh buffer after
        // each emitted element, so one element's bytes never leak into the next.
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        for (int i = offset; i < offset + length; i++) {
            switch (bytes[i]) {
                case UTF8LEFTCURLYBRACE:
                    //keep the brace only when it is inside quotation mode
                    if (inQuotes) {
                        chunk.write(bytes[i]);
                    }
                    break;
                case UTF8RIGHTCURLYBRACE:
                    //inside quotation mode the brace is part of the element
                    if (inQuotes) {
                        chunk.write(bytes[i]);
                    }
                    else {
                        // An empty buffer here, as in {} or a closing brace directly after another
                        // closing brace, adds no element.
                        byte[] chunkarray = chunk.toByteArray();
                        if (0 == chunkarray.length) {
                            break;
                        }
                        // An unquoted NULL is an SQL null; a quoted element ends with its quote.
                        if (lastdoublequote != i - 1 && "NULL".equals(PGDataTypeUtilities.toUTF8String(chunkarray))) {
                            list.add(null);
                            chunk = new ByteArrayOutputStream();
                            break;
                        }
                        // Converts the element according to the requested type code, and each
                        // branch resets the buffer after adding. The unquoted-comma branch below
                        // repeats this same conversion, so a change to one must be mirrored in the
                        // other.
                        switch (type) {
                            case Types.VARCHAR:
                            case Types.CHAR:
                            case Types.LONGVARCHAR:
                                // A chunk of exactly one space right after an opening quote is
                                // the marker written for "", so it becomes the empty string.
                                if (1 == chunkarray.length && UTF8SPACE == chunkarray[0] && UTF8DOUBLEQUOTE == bytes[i - 2]) {
                                    list.add("");
                                }
                                else {
                                    list.add(PGDataTypeUtilities.toUTF8String(chunk.toByteArray()));
                                }
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.VARBINARY:
                            case Types.BINARY:
                            case Types.LONGVARBINARY:
                                // Binary elements keep the element bytes as collected, with the
                                // surrounding quotes and escaping backslashes already removed.
                                list.add(chunk.toByteArray());
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.BOOLEAN:
                            case Types.BIT:
                                list.add(PGDataTypeUtilities.toBit(chunkarray, 0));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.BIGINT:
                                list.add(PGDataTypeUtilities.toLong(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.INTEGER:
                                list.add(PGDataTypeUtilities.toInteger(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.SMALLINT:
                                list.add(PGDataTypeUtilities.toShort(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            // Byte.valueOf parses the text as decimal and throws
                            // NumberFormatException for values outside -128 to 127, such as "200".
                            case Types.TINYINT:
                                list.add(Byte.valueOf(PGDataTypeUtilities.toUTF8String(chunkarray)));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.DECIMAL:
                            case Types.NUMERIC:
                                list.add(PGDataTypeUtilities.toBigDecimal(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.REAL:
                                list.add(PGDataTypeUtilities.toFloat(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.FLOAT:
                            case Types.DOUBLE:
                                list.add(PGDataTypeUtilities.toDouble(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.DATE:
                                list.add(PGDataTypeUtilities.toSqlDate(PGDataTypeUtilities.toDate(chunkarray, 0, chunkarray.length)));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.TIMESTAMP:
                                // Lowercasing lets Infinity, INFINITY and -infinity all match; a
                                // leading minus passes Long.MIN_VALUE to PGTimestamp, and any
                                // other infinity passes Long.MAX_VALUE.
                                String tsTime = PGDataTypeUtilities.toUTF8String(chunk.toByteArray()).toLowerCase();
                                if (tsTime.contains("infinity")) {
                                    if (tsTime.startsWith("-")) {
                                        list.add(new PGTimestamp(Long.MIN_VALUE));
                                    }
                                    else {
                                        list.add(new PGTimestamp(Long.MAX_VALUE));
                                    }
                                }
                                else {
                                    int[] ts = PGDataTypeUtilities.toTimestamp(chunkarray, 0, chunkarray.length);
                                    // The parsed fields are passed as year, month, date, hour,
                                    // minute, second and nanos. Calendar months count from zero,
                                    // so a month field of 3 becomes 2, which Calendar reads as
                                    // March.
                                    list.add(toSqlTimestamp(ts[0], ts[1] - 1, ts[2], ts[3], ts[4], ts[5], ts[6]));
                                }
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.TIME:
                                // The four parsed values are passed on as hours, minutes, seconds
                                // and nanos.
                                int[] time = PGDataTypeUtilities.toTime(chunkarray, 0, chunkarray.length);
                                list.add(toSqlTime(time[0], time[1], time[2], time[3]));
                                chunk = new ByteArrayOutputStream();
                                break;
                            // Type codes not listed above keep the element as its UTF-8 text.
                            default:
                                list.add(PGDataTypeUtilities.toUTF8String(chunk.toByteArray()));
                                chunk = new ByteArrayOutputStream();
                                break;
                        }
                    }
                    break;
                case UTF8DOUBLEQUOTE:
                    // Inside quotes, a quote right after a backslash is kept as text and ends the
                    // escape, so the next quote closes the element.
                    if (!inQuotes || !escape) {
                        //an empty quoted element is kept as a single space
                        if (inQuotes && 1 == (i - lastdoublequote)) {
                            chunk.write(UTF8SPACE);
                        }
                        //begin/end of quoted segment
                        inQuotes = !inQuotes;
                        // Records where each unescaped quote sits; the NULL test and the
                        // empty-string test compare the delimiter position against it.
                        lastdoublequote = i;
                    }
                    else {
                        chunk.write(bytes[i]);
                        escape = false;
                    }
                    break;
                case UTF8COMMA:
                    if (!inQuotes) {
                        // This is the same flush as at an unquoted closing brace. An empty buffer,
                        // as after a closing brace followed by a comma or with two commas in a
                        // row, is skipped.
                        byte[] chunkarray = chunk.toByteArray();
                        if (0 == chunkarray.length) {
                            break;
                        }
                        // lastdoublequote equal to i - 1 means a quote closed the element just
                        // before this comma, so a quoted "NULL" stays text while a bare NULL
                        // becomes null.
                        if (lastdoublequote != i - 1 && "NULL".equals(PGDataTypeUtilities.toUTF8String(chunkarray))) {
                            list.add(null);
                            chunk = new ByteArrayOutputStream();
                            break;
                        }
                        switch (type) {
                            case Types.VARCHAR:
                            case Types.CHAR:
                            case Types.LONGVARCHAR:
                                // For "" directly before the comma, bytes[i - 2] is the opening
                                // quote. A real one-space element " " has the space at that
                                // position instead, so it stays " ".
                                if (1 == chunkarray.length && UTF8SPACE == chunkarray[0] && UTF8DOUBLEQUOTE == bytes[i - 2]) {
                                    list.add("");
                                }
                                else {
                                    list.add(PGDataTypeUtilities.toUTF8String(chunk.toByteArray()));
                                }
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.VARBINARY:
                            case Types.BINARY:
                            case Types.LONGVARBINARY:
                                list.add(chunk.toByteArray());
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.BOOLEAN:
                            case Types.BIT:
                                list.add(PGDataTypeUtilities.toBit(chunkarray, 0));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.BIGINT:
                                list.add(PGDataTypeUtilities.toLong(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.INTEGER:
                                list.add(PGDataTypeUtilities.toInteger(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.SMALLINT:
                                list.add(PGDataTypeUtilities.toShort(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.TINYINT:
                                list.add(Byte.valueOf(PGDataTypeUtilities.toUTF8String(chunkarray)));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.DECIMAL:
                            case Types.NUMERIC:
                                list.add(PGDataTypeUtilities.toBigDecimal(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.REAL:
                                list.add(PGDataTypeUtilities.toFloat(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.FLOAT:
                            case Types.DOUBLE:
                                list.add(PGDataTypeUtilities.toDouble(chunkarray, 0, chunkarray.length));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.DATE:
                                list.add(PGDataTypeUtilities.toSqlDate(PGDataTypeUtilities.toDate(chunkarray, 0, chunkarray.length)));
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.TIMESTAMP:
                                String tsTime = PGDataTypeUtilities.toUTF8String(chunk.toByteArray()).toLowerCase();
                                if (tsTime.contains("infinity")) {
                                    if (tsTime.startsWith("-")) {
                                        list.add(new PGTimestamp(Long.MIN_VALUE));
                                    }
                                    else {
                                        list.add(new PGTimestamp(Long.MAX_VALUE));
                                    }
                                }
                                else {
                                    int[] ts = PGDataTypeUtilities.toTimestamp(chunkarray, 0, chunkarray.length);
                                    list.add(toSqlTimestamp(ts[0], ts[1] - 1, ts[2], ts[3], ts[4], ts[5], ts[6]));
                                }
                                chunk = new ByteArrayOutputStream();
                                break;
                            case Types.TIME:
                                int[] time = PGDataTypeUtilities.toTime(chunkarray, 0, chunkarray.length);
                                list.add(toSqlTime(time[0], time[1], time[2], time[3]));
                                chunk = new ByteArrayOutputStream();
                                break;
                            default:
                                list.add(PGDataTypeUtilities.toUTF8String(chunk.toByteArray()));
                                chunk = new ByteArrayOutputStream();
                                break;
                        }
                    }
                    else {
                        // Inside quotes a comma is plain text of the element.
                        chunk.write(bytes[i]);
                    }
                    break;
                case UTF8BACKSLASH:
                    //inside quotes a backslash escapes the following byte and is not kept; an
                    //escaped backslash, or one outside quotes, is kept as text
                    if (inQuotes && !escape) {
                        escape = true;
                    }
                    else {
                        // Only an unquoted backslash, or the second backslash of an escaped pair
                        // inside quotes, reaches this branch.
                        chunk.write(bytes[i]);
                        escape = false;
                    }
                    break;
                default:
                    //any other character ends the escape
                    escape = false;
                    chunk.write(bytes[i]);
                    break;
            }
        }
        // Bytes still in chunk, such as text after the last closing brace, are not added.
        return list;
    }

    /**
     * Returns Object so the caller can cast to the typed array, for example Integer[] for
     * Types.INTEGER. The range must include the closing brace, or the last element is never
     * emitted.
     */
    public static Object parseArray (byte[] bytes, int type, int offset, int length) throws ErrorException {
        List<?> parsedList = parse(bytes, type, offset, length);
        int size = parsedList.size();
        // The array's runtime class is chosen from the same type code parse switched on; Java
        // throws ArrayStoreException if a stored element is not of that class.
        Object result[] = createTypedArray (type, size);
        for (int i = 0; i < size; i++) {
            // Nulls produced for NULL entries are copied as they are.
            result[i] = parsedList.get(i);
        }
        return result;
    }

    /**
     * Maps each type code to an array class. Binary types get byte[][], and codes not listed get
     * Object[], which matches parse's default branch that yields strings.
     */
    private static Object[] createTypedArray (int type, int size) {
        Object result[] = null;
        switch (type){
            case Types.VARCHAR:
            case Types.CHAR:
            case Types.LONGVARCHAR:
                result = new String[size];
                break;
            case Types.VARBINARY:
            case Types.BINARY:
            case Types.LONGVARBINARY:
                result = new byte[size][];
                break;
            case Types.BOOLEAN:
            case Types.BIT:
                result = new Boolean[size];
                break;
            case Types.TINYINT:
                result = new Byte[size];
                break;
            case Types.BIGINT:
                result = new Long[size];
                break;
            case Types.INTEGER:
                result = new Integer[size];
                break;
            case Types.SMALLINT:
                result = new Short[size];
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                result = new BigDecimal[size];
                break;
            case Types.REAL:
                result = new Float[size];
                break;
            case Types.FLOAT:
            case Types.DOUBLE:
                result = new Double[size];
                break;
            case Types.DATE:
                result = new Date[size];
                break;
            case Types.TIMESTAMP:
                result = new Timestamp[size];
                break;
            case Types.TIME:
                result = new Time[size];
                break;
            default: result = new Object[size];
        }
        return result;
    }
    /**
     * Builds a java.sql.Time on 1970-01-01 in the default time zone; for example, 13, 5, 9 and
     * 250000000 give 13:05:09.250 local time.
     */
    private static Time toSqlTime(int hours, int minutes, int seconds, int nanos) {
        Calendar rightNow = Calendar.getInstance();
        // Calendar.getInstance starts at the current moment. This set overwrites the date, hour,
        // minute and second fields but not milliseconds, which is why the next line is needed;
        // month 0 is January.
        rightNow.set(1970, 0, 1, hours, minutes, seconds);
        // Nanos are cut down to whole milliseconds: 250000000 becomes 250, and 999999 becomes 0.
        rightNow.set(Calendar.MILLISECOND, (nanos / 1000000));
        return new Time(rightNow.getTimeInMillis());
    }

    /**
     * month must already be zero-based, and hour goes into the 24-hour field.
     */
    private static Timestamp toSqlTimestamp(int year, int month, int date, int hour, int minute, int second, int nanos) {
        Calendar rightNow = Calendar.getInstance();
        rightNow.set(year, month, date);
        rightNow.set(Calendar.HOUR_OF_DAY, hour);
        rightNow.set(Calendar.MINUTE, minute);
        rightNow.set(Calendar.SECOND, second);
        // The Calendar still carries the current moment's milliseconds, because only the date,
        // hour, minute and second were set.
        Timestamp timestamp = new Timestamp(rightNow.getTimeInMillis());
        // setNanos replaces the whole fractional second, so those leftover milliseconds are
        // discarded and nanos becomes the fraction; setNanos rejects values outside 0 to 999999999
        // with IllegalArgumentException.
        timestamp.setNanos(nanos);
        return timestamp;
    }
}
