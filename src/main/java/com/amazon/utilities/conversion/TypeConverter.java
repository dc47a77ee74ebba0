package com.amazon.utilities.conversion;

import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.support.IWarningListener;
import com.amazon.support.Warning;
import com.amazon.support.WarningCode;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionBuilder;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.TypeNames;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.HexFormat;

/**
 * Converts SQL values held in DataWrappers from one java.sql.Types code to another, as the JDBC
 * conversion tables allow.
 */
public final class TypeConverter
{
    /**
     * Conversion errors load their messages from those registered under
     * ExceptionConverter.COMPONENT_ID.
     */
    private static final ExceptionBuilder s_messages = new ExceptionBuilder(ExceptionConverter.COMPONENT_ID);

    private TypeConverter()
    {
    }

    /**
     * Returns the java.sql.Types code a DataWrapper holds a value of the object's class as;
     * JAVA_OBJECT for any other class, NULL for null.
     */
    public static int getSqlType(Object value)
    {
        if (null == value)
        {
            return Types.NULL;
        }
        if (value instanceof String)
        {
            return Types.VARCHAR;
        }
        if (value instanceof BigDecimal)
        {
            return Types.NUMERIC;
        }
        if (value instanceof Boolean)
        {
            return Types.BIT;
        }
        if (value instanceof Byte)
        {
            return Types.TINYINT;
        }
        if (value instanceof Short)
        {
            return Types.SMALLINT;
        }
        if (value instanceof Integer)
        {
            return Types.INTEGER;
        }
        // A BigInteger reports BIGINT, but toNumber reads it exactly. A value beyond the long
        // range therefore raises overflow in toInteger rather than wrapping.
        if (value instanceof Long || value instanceof BigInteger)
        {
            return Types.BIGINT;
        }
        if (value instanceof Float)
        {
            return Types.REAL;
        }
        if (value instanceof Double)
        {
            return Types.DOUBLE;
        }
        if (value instanceof byte[])
        {
            return Types.VARBINARY;
        }
        // java.sql.Date, Time and Timestamp are sibling subclasses of java.util.Date, so these
        // three checks may come in any order. A plain java.util.Date falls through to JAVA_OBJECT.
        if (value instanceof Date)
        {
            return Types.DATE;
        }
        if (value instanceof Time)
        {
            return Types.TIME;
        }
        if (value instanceof Timestamp)
        {
            return Types.TIMESTAMP;
        }
        return (value instanceof IArray) ? Types.ARRAY : Types.JAVA_OBJECT;
    }

    /**
     * Tells whether a value of fromSqlType can be converted to toSqlType: numbers and booleans
     * among each other, anything to and from character types, binary to binary, dates and times
     * to and from timestamps, a type to itself, and anything to and from NULL, OTHER and
     * JAVA_OBJECT (decided by the value).
     */
    public static boolean canConvert(int fromSqlType, int toSqlType)
    {
        int from = kind(fromSqlType);
        int to = kind(toSqlType);
        // Both codes are reduced by kind first. So BIT to DOUBLE is allowed (both NUMERIC), while
        // VARBINARY to DATE and TIME to DATE are not.
        if (from == to || Types.VARCHAR == from || Types.VARCHAR == to || isAnyType(from) || isAnyType(to))
        {
            return true;
        }
        if (Types.TIMESTAMP == from)
        {
            return Types.DATE == to || Types.TIME == to;
        }
        return (Types.DATE == from || Types.TIME == from) && Types.TIMESTAMP == to;
    }

    /**
     * Converts value, a value of the type of data (or a Java object of its own class when data is
     * of type NULL, OTHER or JAVA_OBJECT), to targetSqlType. A fraction cut off on the way to an
     * integer type is posted to the listener as a warning.
     *
     * @return A new DataWrapper of targetSqlType; it is NULL when value is null.
     * @throws IncorrectTypeException If JDBC does not convert between the two types.
     * @throws ErrorException If the value does not fit targetSqlType or cannot be read as it.
     */
    public static DataWrapper toType(
        DataWrapper data, Object value, int targetSqlType, IWarningListener listener)
        throws ErrorException, IncorrectTypeException
    {
        DataWrapper result = new DataWrapper();
        try
        {
            result.setData(targetSqlType, convert(value, data.getType(), targetSqlType, listener));
        }
        catch (ClassCastException e)
        {
            // A value whose class its type (or, for an object of no SQL type, any type) cannot take.
            throw new IncorrectTypeException();
        }
        return result;
    }

    /**
     * Converts the value of data to the type of target.
     *
     * @see #toType(DataWrapper, Object, int, IWarningListener)
     */
    public static DataWrapper toType(DataWrapper data, TypeMetadata target, IWarningListener listener)
        throws ErrorException, IncorrectTypeException
    {
        // The wrapper's own type is the source type, and its object is the value.
        return toType(data, data.getObject(), target.getType(), listener);
    }

    private static Object convert(Object value, int fromType, int toType, IWarningListener listener)
        throws ErrorException, IncorrectTypeException
    {
        if (null == value)
        {
            return null;
        }
        // An object of no SQL type is typed by its own class. A LocalDate becomes a Date and then
        // counts as DATE. An unknown class stays JAVA_OBJECT and passes canConvert. If the target
        // cannot take it, the cast fails, and toType reports that as IncorrectTypeException.
        if (isAnyType(kind(fromType)))
        {
            value = toJdbcClass(value);
            fromType = getSqlType(value);
        }
        int from = kind(fromType);
        int to = kind(toType);
        // The full codes are passed here, because canConvert applies kind itself.
        if (!canConvert(fromType, toType))
        {
            throw new IncorrectTypeException();
        }
        switch (to)
        {
            case Types.VARCHAR:
                return toText(value);
            case Types.NUMERIC:
                return toNumber(value, toType, listener);
            case Types.VARBINARY:
                // A string becomes its UTF-8 bytes. This is not the reverse of toText's hex: the
                // byte 0x41 becomes "41", which comes back as the two bytes 0x34 0x31.
                return (value instanceof String)
                    ? ((String) value).getBytes(StandardCharsets.UTF_8) : (byte[]) value;
            case Types.DATE:
                // Only a Date, a Timestamp or a string reaches here. Going through LocalDate
                // leaves no time of day in the result.
                return (value instanceof Date) ? Date.valueOf(((Date) value).toLocalDate())
                    : Date.valueOf(toTimestamp(value).toLocalDateTime().toLocalDate());
            case Types.TIME:
                return toTime(value);
            case Types.TIMESTAMP:
                return toTimestamp(value);
            default:
                // Reached for kinds such as ARRAY. The value passes unchanged only when the kinds
                // match or the target takes anything.
                if (from == to || isAnyType(to))
                {
                    return value;
                }
                throw new IncorrectTypeException();
        }
    }

    /**
     * Returns the type a type code converts as: NUMERIC for numbers and booleans, VARCHAR for
     * character types, VARBINARY for binary types, TIME and TIMESTAMP with or without a zone.
     */
    private static int kind(int type)
    {
        // BIT and BOOLEAN count as numbers, so booleans and numbers convert both ways.
        if (TypeUtilities.isNumberType(type) || Types.BIT == type || Types.BOOLEAN == type)
        {
            return Types.NUMERIC;
        }
        if (TypeUtilities.isCharacterType(type))
        {
            return Types.VARCHAR;
        }
        if (TypeUtilities.isBinaryType(type))
        {
            return Types.VARBINARY;
        }
        if (Types.TIME_WITH_TIMEZONE == type)
        {
            return Types.TIME;
        }
        return (Types.TIMESTAMP_WITH_TIMEZONE == type) ? Types.TIMESTAMP : type;
    }

    private static boolean isAnyType(int type)
    {
        return Types.NULL == type || Types.OTHER == type || Types.JAVA_OBJECT == type;
    }

    /**
     * Returns a java.time value, a java.util.Date, a Calendar or a Character as the java.sql
     * class or String that holds it; other objects as they are.
     */
    public static Object toJdbcClass(Object value)
    {
        if (value instanceof LocalDate)
        {
            return Date.valueOf((LocalDate) value);
        }
        if (value instanceof LocalTime)
        {
            return toTime((LocalTime) value);
        }
        if (value instanceof LocalDateTime)
        {
            // The wall-clock fields are kept as they are, in the JVM default zone.
            return Timestamp.valueOf((LocalDateTime) value);
        }
        if (value instanceof OffsetDateTime)
        {
            // The instant is kept and the offset dropped. The Timestamp shows it in the JVM zone.
            return Timestamp.from(((OffsetDateTime) value).toInstant());
        }
        if (value instanceof Calendar)
        {
            // The Calendar's instant is kept, but not its zone.
            return new Timestamp(((Calendar) value).getTimeInMillis());
        }
        // getSqlType gives JAVA_OBJECT only for a java.util.Date outside java.sql, so java.sql
        // dates pass here unchanged.
        if (value instanceof java.util.Date && Types.JAVA_OBJECT == getSqlType(value))
        {
            return new Timestamp(((java.util.Date) value).getTime());
        }
        // A Character becomes a one-character String, so it converts as VARCHAR.
        return (value instanceof Character) ? value.toString() : value;
    }

    private static String toText(Object value)
    {
        if (value instanceof BigDecimal)
        {
            // toPlainString avoids exponent form: BigDecimal 1E+3 gives "1000", not "1E+3".
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof byte[])
        {
            // Lowercase hex with no separators: the bytes 0x0A, 0xFF give "0aff".
            return HexFormat.of().formatHex((byte[]) value);
        }
        return (value instanceof IArray) ? ((IArray) value).getStringRepresentation() : value.toString();
    }

    /**
     * Converts a number, boolean or string to the class the numeric or boolean toType is held as.
     */
    private static Object toNumber(Object value, int toType, IWarningListener listener) throws ErrorException
    {
        boolean isBoolean = Types.BIT == toType || Types.BOOLEAN == toType;
        BigDecimal number;
        if (value instanceof Boolean)
        {
            number = ((Boolean) value) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        else if (value instanceof String)
        {
            String text = ((String) value).trim();
            // Boolean words count only for BIT or BOOLEAN targets. Other text goes through
            // BigDecimal, so "2" gives true and "yes" is an invalid value.
            if (isBoolean && ("t".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text)))
            {
                return true;
            }
            if (isBoolean && ("f".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)))
            {
                return false;
            }
            try
            {
                number = new BigDecimal(text);
            }
            catch (NumberFormatException e)
            {
                // NaN and the infinities have no BigDecimal form.
                if (!TypeUtilities.isApproximateNumericType(toType) || !text.matches("[-+]?(NaN|Infinity)"))
                {
                    throw error(JDBCMessageKey.INVALID_VALUE, toType, text);
                }
                return toApproximate(Double.parseDouble(text), toType);
            }
        }
        else if (value instanceof Double || value instanceof Float)
        {
            // Approximate to approximate skips BigDecimal. This keeps NaN and the infinities and
            // avoids rounding twice.
            double approximate = ((Number) value).doubleValue();
            if (TypeUtilities.isApproximateNumericType(toType))
            {
                return toApproximate(approximate, toType);
            }
            if (Double.isNaN(approximate) || Double.isInfinite(approximate))
            {
                throw error(JDBCMessageKey.INVALID_VALUE, toType, value);
            }
            // The shortest decimal form, so a float 0.1 gives 0.1 and not 0.100000001490116.
            number = new BigDecimal(value.toString());
        }
        else if (value instanceof BigDecimal)
        {
            number = (BigDecimal) value;
        }
        else
        {
            // Byte, Short, Integer and Long are read exactly through longValue. A value that is no
            // Number throws ClassCastException, which toType reports as IncorrectTypeException.
            number = (value instanceof BigInteger)
                ? new BigDecimal((BigInteger) value) : BigDecimal.valueOf(((Number) value).longValue());
        }
        switch (toType)
        {
            case Types.BIT:
            case Types.BOOLEAN:
                // Any nonzero value, 0.5 included, is true.
                return 0 != number.signum();
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return toApproximate(number.doubleValue(), toType);
            case Types.NUMERIC:
            case Types.DECIMAL:
                return number;
            default:
                return toInteger(number, toType, listener);
        }
    }

    private static Object toApproximate(double value, int toType) throws ErrorException
    {
        boolean isReal = Types.REAL == toType;
        // A value that is already infinite passes. Only a finite value that becomes infinite as a
        // float overflows: 1e39 fails for REAL but not for DOUBLE. A value too small for a float
        // becomes 0 without error.
        if (!Double.isInfinite(value) && Double.isInfinite(isReal ? (float) value : value))
        {
            throw error(JDBCMessageKey.NUMERIC_OVERFLOW, toType, value);
        }
        return isReal ? (Object) (float) value : (Object) value;
    }

    private static Object toInteger(BigDecimal number, int toType, IWarningListener listener)
        throws ErrorException
    {
        // DOWN cuts toward zero: 2.7 gives 2 and -2.7 gives -2.
        BigDecimal integer = number.setScale(0, RoundingMode.DOWN);
        long max = (Types.TINYINT == toType) ? Byte.MAX_VALUE
            : (Types.SMALLINT == toType) ? Short.MAX_VALUE
            : (Types.INTEGER == toType) ? Integer.MAX_VALUE : Long.MAX_VALUE;
        // For TINYINT the range is -128 to 127. 128 overflows, while -128.9 is cut to -128 and
        // fits.
        if (0 < integer.compareTo(BigDecimal.valueOf(max)) || 0 > integer.compareTo(BigDecimal.valueOf(-max - 1)))
        {
            throw error(JDBCMessageKey.NUMERIC_OVERFLOW, toType, number.toPlainString());
        }
        // The range is checked first, so an out-of-range value raises overflow and posts no
        // warning. With no listener, the cut fraction goes unreported.
        if (0 != integer.compareTo(number) && null != listener)
        {
            ErrorException warning = error(JDBCMessageKey.FRACTIONAL_TRUNCATION, toType, number.toPlainString());
            // Loaded here because a Warning takes only text. Without a message source, the text is
            // the key followed by its arguments.
            warning.loadMessage(listener.getMessageSource(), listener.getLocale());
            listener.postWarning(new Warning(WarningCode.GENERAL_WARNING, warning.getMessage()));
        }
        // A Long is returned for every integer target, TINYINT through BIGINT.
        return integer.longValue();
    }

    /**
     * Converts a Time (on 1970-01-01), a Date (at midnight), a Timestamp, or a string in the
     * JDBC escape form of a timestamp or of a date, to a Timestamp.
     */
    private static Timestamp toTimestamp(Object value) throws ErrorException
    {
        if (value instanceof Timestamp)
        {
            return (Timestamp) value;
        }
        if (value instanceof Date)
        {
            // Midnight of the date's local day, in the JVM zone.
            return Timestamp.valueOf(((Date) value).toLocalDate().atStartOfDay());
        }
        if (value instanceof Time)
        {
            return new Timestamp(((Time) value).getTime());
        }
        // An ISO 'T' separator is accepted: "yyyy-mm-ddThh:mm:ss" is read as "yyyy-mm-dd
        // hh:mm:ss".
        String text = ((String) value).trim().replace('T', ' ');
        try
        {
            // Text of 10 characters or fewer is taken as a date alone and given midnight.
            // "yyyy-mm-dd" is exactly 10 characters.
            return Timestamp.valueOf((10 >= text.length()) ? text + " 00:00:00" : text);
        }
        catch (IllegalArgumentException e)
        {
            // Reported with the original, untrimmed value.
            throw error(JDBCMessageKey.INVALID_VALUE, Types.TIMESTAMP, value);
        }
    }

    /**
     * Converts a Time, a Timestamp, or a string in the form hh:mm[:ss[.f]] or of a timestamp, to
     * a Time on 1970-01-01 with its milliseconds.
     */
    private static Time toTime(Object value) throws ErrorException
    {
        if (value instanceof Time)
        {
            return (Time) value;
        }
        if (value instanceof String)
        {
            try
            {
                // LocalTime.parse takes the ISO form hh:mm, with optional seconds and fraction.
                return toTime(LocalTime.parse(((String) value).trim()));
            }
            catch (DateTimeParseException e)
            {
                // Not a time of day alone: read as a timestamp below.
            }
        }
        // Reached for a Timestamp or timestamp text. Its date part is dropped.
        return toTime(toTimestamp(value).toLocalDateTime().toLocalTime());
    }

    private static Time toTime(LocalTime time)
    {
        // Time.valueOf drops fractions of a second, so the milliseconds are added back:
        // 10:00:00.1234 gives 123 ms past 10:00, and finer digits are cut.
        return new Time(Time.valueOf(time).getTime() + time.getNano() / 1000000);
    }

    private static ErrorException error(JDBCMessageKey key, int sqlType, Object value)
    {
        // The message arguments are the type name, then the value's text. DATA makes the exception
        // carry the data-exception state.
        return s_messages.createGeneralException(
            key, new String[] {TypeNames.getTypeName(sqlType), String.valueOf(value)}, ExceptionType.DATA);
    }
}
