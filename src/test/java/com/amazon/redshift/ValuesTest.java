/*
 * Tests how values of each column type are read through ResultSet getters, getObject, the date and
 * time types and ResultSetMetaData. COLUMNS defines the table that two of the tests create, so the
 * positions in their expected arrays follow its order. select runs a query and moves to the first
 * row, asserting that one exists. Tests that make a table drop it at the start as well as at the
 * end.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.redshift.api.PGTime;
import com.amazon.redshift.api.PGTimeTz;
import com.amazon.redshift.api.PGTimestamp;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLDataException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * Job 4: read values of every type through ResultSet.
 */
public class ValuesTest
{
    /**
     * Sixteen columns. sm is the only not-null column, which the metadata test reads back through
     * isNullable.
     */
    private static final String COLUMNS = "sm smallint not null, i integer, bi bigint, nu numeric(10,3), re real, "
        + "dp double precision, bo boolean, ch char(3), vc varchar(20), tx text, d date, t time, tz timetz, "
        + "ts timestamp, tstz timestamptz, by bytea";

    private static ResultSet select(Statement statement, String sql) throws Exception
    {
        ResultSet rows = statement.executeQuery(sql);
        assertTrue(rows.next());
        return rows;
    }

    @Test
    public void readsEveryType() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            statement.execute("drop table if exists job4_t; create table job4_t (" + COLUMNS + ")");
            // The first row holds edge values such as the integer and bigint maxima and a leap
            // day. The second row sets only sm, so every other column is null.
            statement.execute("insert into job4_t values (-12, 2147483647, 9223372036854775807, 12345.678, 1.5, "
                + "2.25, true, 'ab', 'vc', 'text', '2024-02-29', '13:14:15.5', '13:14:15+02', "
                + "'2024-02-29 13:14:15.123456', '2024-02-29 13:14:15+00', '\\xdeadbeef'), (7, null, null, null, "
                + "null, null, null, null, null, null, null, null, null, null, null, null)");
            // Ordered by sm, so -12 comes before 7.
            ResultSet rows = select(statement, "select * from job4_t order by sm");
            // getObject must return Integer for smallint so it equals the boxed -12, and Float for
            // real. The char(3) value comes back padded to "ab ".
            Object[] expected = {-12, 2147483647, Long.MAX_VALUE, new BigDecimal("12345.678"), 1.5f, 2.25, true,
                "ab ", "vc", "text", Date.valueOf("2024-02-29")};
            for (int i = 0; i < expected.length; i++)
            {
                assertEquals(expected[i], rows.getObject(i + 1), "column " + (i + 1));
            }
            assertEquals((short) -12, rows.getShort("sm"));
            assertEquals(Long.MAX_VALUE, rows.getLong("bi"));
            assertEquals(1.5f, rows.getFloat("re"));
            assertEquals(2.25, rows.getDouble("dp"));
            assertTrue(rows.getBoolean("bo"));
            // The time text keeps six fraction digits.
            assertEquals("13:14:15.500000", rows.getTime("t").toString());
            assertEquals(Timestamp.valueOf("2024-02-29 13:14:15.123456"), rows.getObject("ts"));
            assertEquals(Instant.parse("2024-02-29T13:14:15Z"), rows.getTimestamp("tstz").toInstant());
            // The bytea hex input comes back as four bytes, and getObject gives the same array.
            assertArrayEquals(new byte[] {(byte) 0xde, (byte) 0xad, (byte) 0xbe, (byte) 0xef}, rows.getBytes("by"));
            assertArrayEquals(rows.getBytes("by"), (byte[]) rows.getObject("by"));
            // wasNull refers to the last column read, by, which was not null.
            assertFalse(rows.wasNull());

            assertTrue(rows.next());
            assertEquals(7, rows.getInt(1));
            // Columns 2 through 16 are all null in the second row.
            for (int i = 2; i <= 16; i++)
            {
                assertNull(rows.getObject(i));
                assertTrue(rows.wasNull());
            }
            // For SQL null, getInt gives 0, getBoolean false and getString null.
            assertEquals(0, rows.getInt("i"));
            assertFalse(rows.getBoolean("bo"));
            assertNull(rows.getString("vc"));
            assertTrue(rows.wasNull());
            assertFalse(rows.next());
            statement.execute("drop table job4_t");
        }
    }

    @Test
    public void conversions() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            // Column by column: int 300, numeric 1.9, four texts, a date, a timestamp, a time as
            // text, non-numeric text and bigint 7.
            ResultSet rows = select(statement, "select 300, 1.9::numeric, '42'::text, '2.5'::varchar, '1'::char, "
                + "date '2024-01-02', timestamp '2024-01-02 03:04:05', '12:00:01'::text, 'x1'::text, 7::bigint");
            assertEquals("300", rows.getString(1));
            assertEquals(300L, rows.getLong(1));
            assertEquals(new BigDecimal("300"), rows.getBigDecimal(1));
            assertEquals("1.9", rows.getString(2));
            // getInt truncates 1.9 to 1.
            assertEquals(1, rows.getInt(2));
            assertEquals(1.9, rows.getDouble(2));
            assertEquals(42, rows.getInt(3));
            assertEquals(new BigDecimal("42"), rows.getBigDecimal(3));
            assertEquals(2.5, rows.getDouble(4));
            // A char holding "1" reads as true.
            assertTrue(rows.getBoolean(5));
            // A date read as a timestamp falls at midnight.
            assertEquals(Timestamp.valueOf("2024-01-02 00:00:00"), rows.getTimestamp(6));
            assertEquals("2024-01-02", rows.getString(6));
            assertEquals(Date.valueOf("2024-01-02"), rows.getDate(7));
            assertEquals(Time.valueOf("03:04:05").toString(), rows.getTime(7).toString());
            // Text in time format is parsed as a time.
            assertEquals(Time.valueOf("12:00:01").getTime(), rows.getTime(8).getTime());
            // A bigint that fits is returned as the requested Integer.
            assertEquals(7, rows.getObject(10, Integer.class));
            assertEquals(LocalDateTime.of(2024, 1, 2, 3, 4, 5), rows.getObject(7, LocalDateTime.class));

            // Conversions JDBC does not allow, values that do not fit, text that is no number.
            for (int column : new int[] {1, 2})
            {
                // Numbers have no date or byte-array conversion.
                assertThrows(SQLDataException.class, () -> rows.getDate(column));
                assertThrows(SQLDataException.class, () -> rows.getBytes(column));
            }
            // A date cannot become an int.
            assertThrows(SQLDataException.class, () -> rows.getInt(6));
            // 300 is outside the byte range -128 to 127.
            assertThrows(SQLDataException.class, () -> rows.getByte(1));
            // "x1" is not a number, and it is not a boolean text either, which gives SQLSTATE
            // 22000.
            assertThrows(SQLDataException.class, () -> rows.getInt(9));
            assertThrows(SQLDataException.class, () -> rows.getTimestamp(9));
            assertEquals("22000", assertThrows(SQLDataException.class, () -> rows.getBoolean(9)).getSQLState());
            ResultSet big = select(statement, "select 70000, 9223372036854775807");
            // 70000 exceeds the short maximum 32767, and Long.MAX_VALUE exceeds the int maximum.
            assertThrows(SQLDataException.class, () -> big.getShort(1));
            assertThrows(SQLDataException.class, () -> big.getInt(2));
        }
    }

    @Test
    public void dateTimeTypesUnderASessionTimeZone() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            // Summer time: offsets -08 and -07 by date.
            statement.execute("set timezone = 'America/Los_Angeles'");
            // Columns 1 to 9: timestamptz, timetz, time, timestamp, two infinities, a July
            // timestamptz, a timetz with a half-hour offset and a time with five microseconds.
            ResultSet rows = select(statement, "select timestamptz '2024-02-29 13:14:15.25+00', "
                + "timetz '13:14:15.5+02', time '13:14:15.5', timestamp '2024-02-29 13:14:15.25', "
                + "'infinity'::timestamptz, '-infinity'::timestamp, timestamptz '2024-07-01 12:00:00.05+00', "
                + "timetz '13:14:15.012-02:30', time '13:14:15.000005'");
            PGTimestamp stamp = assertInstanceOf(PGTimestamp.class, rows.getObject(1));
            assertEquals(Instant.parse("2024-02-29T13:14:15.25Z"), stamp.toInstant());
            // 13:14:15.25 UTC minus 8 hours in February gives 05:14:15.25, shown with six fraction
            // digits and offset -08.
            assertEquals("2024-02-29 05:14:15.250000-08", rows.getString(1));
            assertEquals(Instant.parse("2024-07-01T12:00:00.05Z"), rows.getTimestamp(7).toInstant());
            PGTimeTz timeTz = assertInstanceOf(PGTimeTz.class, rows.getObject(2));
            assertEquals("13:14:15.500000+02", timeTz.toString());
            // 13:14:15.5 at +02 is 11:14:15.5 UTC on 1970-01-01. 13:14:15.012 at -02:30 is
            // 15:44:15.012 UTC.
            assertEquals(Instant.parse("1970-01-01T11:14:15.5Z").toEpochMilli(), rows.getTime(2).getTime());
            assertEquals(Instant.parse("1970-01-01T15:44:15.012Z").toEpochMilli(), rows.getTime(8).getTime());
            PGTime time = assertInstanceOf(PGTime.class, rows.getObject(3));
            assertEquals("13:14:15.500000", time.toString());
            // The time is taken in the JVM's default zone, like Time.valueOf, plus 500 ms for the
            // fraction.
            assertEquals(Time.valueOf("13:14:15").getTime() + 500, time.getTime());
            // Fractions below a tenth keep their leading zeros.
            assertEquals("2024-07-01 05:00:00.050000-07", rows.getString(7));
            assertEquals("13:14:15.012000-02:30", rows.getString(8));
            // Five microseconds print as six digits.
            assertEquals("13:14:15.000005", rows.getString(9));
            // A timestamp without zone is read in the calendar's zone; one with a zone is not moved.
            Calendar newYork = Calendar.getInstance(TimeZone.getTimeZone("America/New_York"));
            // 13:14:15.25 read as New York time (-05 in February) is 18:14:15.25 UTC.
            assertEquals(Instant.parse("2024-02-29T18:14:15.25Z"), rows.getTimestamp(4, newYork).toInstant());
            assertEquals(stamp.toInstant(), rows.getTimestamp(1, newYork).toInstant());
            // Infinity is returned as Long.MAX_VALUE milliseconds, and its text stays "infinity".
            assertEquals(Long.MAX_VALUE, assertInstanceOf(PGTimestamp.class, rows.getObject(5)).getTime());
            assertEquals("infinity", rows.getString(5));
            assertEquals("-infinity", rows.getString(6));
        }
    }

    @Test
    public void metadata() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            statement.execute("drop table if exists job4_m; create table job4_m (" + COLUMNS + ")");
            // Eighteen columns: the sixteen table columns, then "One" and the window sum.
            ResultSetMetaData meta = statement.executeQuery("select *, 1 as \"One\", sum(nu) over () as total "
                + "from job4_m").getMetaData();
            assertEquals(18, meta.getColumnCount());
            // bool reports as BIT, text as VARCHAR and bytea as LONGVARBINARY. timetz and
            // timestamptz share TIME and TIMESTAMP with their zoneless forms.
            int[] types = {Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.REAL, Types.DOUBLE,
                Types.BIT, Types.CHAR, Types.VARCHAR, Types.VARCHAR, Types.DATE, Types.TIME, Types.TIME,
                Types.TIMESTAMP, Types.TIMESTAMP, Types.LONGVARBINARY, Types.INTEGER, Types.NUMERIC};
            String[] names = {"int2", "int4", "int8", "numeric", "float4", "float8", "bool", "bpchar", "varchar",
                "text", "date", "time", "timetz", "timestamp", "timestamptz", "bytea", "int4", "numeric"};
            for (int i = 0; i < types.length; i++)
            {
                assertEquals(types[i], meta.getColumnType(i + 1), "column " + (i + 1));
                assertEquals(names[i], meta.getColumnTypeName(i + 1));
            }
            assertEquals("sm", meta.getColumnName(1));
            assertEquals("One", meta.getColumnLabel(17));
            assertEquals("job4_m", meta.getTableName(1));
            assertEquals("java.math.BigDecimal", meta.getColumnClassName(4));
            // numeric(10,3) gives precision 10 and scale 3, varchar(20) gives 20, and integer
            // gives 10 digits.
            assertEquals(10, meta.getPrecision(4));
            assertEquals(3, meta.getScale(4));
            assertEquals(20, meta.getPrecision(9));
            assertEquals(10, meta.getPrecision(2));
            // An unconstrained numeric has no fixed precision or scale to report: the defaults.
            assertEquals(38, meta.getPrecision(18));
            assertEquals(0, meta.getScale(18));
            assertEquals(ResultSetMetaData.columnNoNulls, meta.isNullable(1));
            assertEquals(ResultSetMetaData.columnNullable, meta.isNullable(2));
            // A computed constant has no table column, so its nullability is unknown.
            assertEquals(ResultSetMetaData.columnNullableUnknown, meta.isNullable(17));
            assertTrue(meta.isSigned(1) && meta.isSigned(4) && meta.isSigned(6));
            // varchar and date are reported as unsigned.
            assertFalse(meta.isSigned(9) || meta.isSigned(11));
            statement.execute("drop table job4_m");
        }
    }
}
