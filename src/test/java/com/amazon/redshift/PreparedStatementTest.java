/*
 * Exercises PreparedStatement against the local server: each typed setter and setNull, setObject
 * with and without a target type, Calendar-relative dates and times, re-preparation when a
 * parameter's type changes, metadata before execution, and refusal of parameters left unset. The
 * helper table drops and recreates a named table and hands back the Statement it used, which the
 * tests reuse for their checking queries; text reads the first column of a query's first row. Each
 * test opens its own connection, and because the tables are recreated, rows left by an earlier run
 * don't disturb the assertions.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * Job 5: prepared statements with ? parameters.
 */
public class PreparedStatementTest
{
    /**
     * One column per mapped type, in the order of the sixteen parameters and of the types array in
     * everySetterReachesItsColumn; reordering here means reordering both.
     */
    private static final String COLUMNS = "si smallint, i integer, b bigint, n numeric(10,2), r real, d double precision,"
        + " bo boolean, ch char(3), vc varchar(10), t text, da date, ti time, ttz timetz, ts timestamp, tstz timestamptz, by bytea";

    /**
     * Dropping first lets reruns start from an empty table. The returned statement stays open for
     * the caller and is closed with the connection.
     */
    private static Statement table(Connection connection, String name, String columns) throws SQLException
    {
        Statement statement = connection.createStatement();
        statement.execute("drop table if exists " + name);
        statement.execute("create table " + name + " (" + columns + ")");
        return statement;
    }

    /**
     * Asserts that there is at least one row and returns its first column as text; any further
     * rows are ignored.
     */
    private static String text(Statement statement, String sql) throws SQLException
    {
        ResultSet rows = statement.executeQuery(sql);
        assertTrue(rows.next());
        return rows.getString(1);
    }

    @Test
    public void insertsAndSelectsWithParameters() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            table(connection, "job5_t", "k int, v varchar(10)");
            PreparedStatement insert = connection.prepareStatement("insert into job5_t values (?, ?)");
            for (int k = 1; k <= 2; k++)
            {
                insert.setInt(1, k);
                insert.setString(2, "v" + k);
                // One row per insert. The same prepared statement is reused with new values: k=1
                // gives 'v1', k=2 gives 'v2'.
                assertEquals(1, insert.executeUpdate());
            }
            PreparedStatement select = connection.prepareStatement("select v from job5_t where k = ?");
            select.setInt(1, 2);
            ResultSet rows = select.executeQuery();
            assertTrue(rows.next());
            assertEquals("v2", rows.getString(1));
            // Only the row with k=2 may match.
            assertFalse(rows.next());
        }
    }

    /** Each setter reaches a column of its type, NULLs included; bytea goes as \x hex text. */
    @Test
    public void everySetterReachesItsColumn() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            Statement statement = table(connection, "job5_types", COLUMNS);
            PreparedStatement insert = connection.prepareStatement(
                "insert into job5_types values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // The values sit at edges: 2000000000 close to the int maximum, 9000000000 beyond int
            // range, a quote in "it's", a non-ASCII "é", the leap day 2024-02-29, and the bytes 0
            // and 0xff.
            insert.setShort(1, (short) -3);
            insert.setInt(2, 2000000000);
            insert.setLong(3, 9000000000L);
            insert.setBigDecimal(4, new BigDecimal("-12.345"));
            insert.setFloat(5, 1.5f);
            insert.setDouble(6, 2.25);
            insert.setBoolean(7, true);
            insert.setString(8, "ab");
            insert.setString(9, "it's");
            insert.setString(10, "é");
            insert.setDate(11, Date.valueOf("2024-02-29"));
            insert.setTime(12, Time.valueOf("23:59:58"));
            insert.setTime(13, Time.valueOf("01:02:03"));
            insert.setTimestamp(14, Timestamp.valueOf("2024-01-02 03:04:05.123456"));
            insert.setTimestamp(15, Timestamp.valueOf("2024-01-02 03:04:05.5"));
            insert.setBytes(16, new byte[] {0, 'a', (byte) 0xff});
            assertEquals(1, insert.executeUpdate());
            // One SQL type per column in COLUMNS order: timetz goes as TIME, timestamptz as
            // TIMESTAMP, text as LONGVARCHAR and bytea as BINARY.
            int[] types = {Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.NUMERIC, Types.REAL, Types.DOUBLE,
                Types.BOOLEAN, Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.DATE, Types.TIME, Types.TIME,
                Types.TIMESTAMP, Types.TIMESTAMP, Types.BINARY};
            for (int i = 0; i < types.length; i++)
            {
                // JDBC parameters count from 1, hence i + 1; this second execution inserts a row
                // that is NULL in every column.
                insert.setNull(i + 1, types[i]);
            }
            assertEquals(1, insert.executeUpdate());

            // PostgreSQL sorts NULL last in ascending order, so the -3 row comes first and the
            // all-NULL row second.
            ResultSet rows = statement.executeQuery("select * from job5_types order by si");
            assertTrue(rows.next());
            assertEquals(-3, rows.getShort(1));
            assertEquals(2000000000, rows.getInt(2));
            assertEquals(9000000000L, rows.getLong(3));
            // numeric(10,2) rounds -12.345 half away from zero to -12.35.
            assertEquals(new BigDecimal("-12.35"), rows.getBigDecimal(4));
            assertEquals(1.5f, rows.getFloat(5));
            assertEquals(2.25, rows.getDouble(6));
            assertTrue(rows.getBoolean(7));
            // char(3) pads "ab" with one trailing space.
            assertEquals("ab ", rows.getString(8));
            assertEquals("it's", rows.getString(9));
            assertEquals("é", rows.getString(10));
            assertEquals(Date.valueOf("2024-02-29"), rows.getDate(11));
            assertEquals(Time.valueOf("23:59:58"), rows.getTime(12));
            assertEquals(Time.valueOf("01:02:03"), rows.getTime(13));
            assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.123456"), rows.getTimestamp(14));
            assertEquals(Timestamp.valueOf("2024-01-02 03:04:05.5"), rows.getTimestamp(15));
            assertArrayEquals(new byte[] {0, 'a', (byte) 0xff}, rows.getBytes(16));
            assertTrue(rows.next());
            for (int i = 1; i <= types.length; i++)
            {
                assertNull(rows.getObject(i), "column " + i);
            }
        }
    }

    /** setObject converts to the target type, or takes the type of the value's class. */
    @Test
    public void setObjectWithAndWithoutTargetType() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            PreparedStatement select = connection.prepareStatement(
                "select ?::int + 1, ?::numeric, ?::date, ?::bytea, ?::char, ?::varchar, ?::timestamp");
            // The string "41" is converted to an integer; the server then adds 1, giving 42.
            select.setObject(1, "41", Types.INTEGER);
            // The fourth argument is the scale: 1.235 at scale 2 becomes 1.24.
            select.setObject(2, new BigDecimal("1.235"), Types.NUMERIC, 2);
            select.setObject(3, LocalDate.of(2020, 1, 31));
            select.setObject(4, new byte[] {1, 2});
            // A Character with no target type comes back as a one-character string.
            select.setObject(5, 'x');
            // Integer 12 sent as VARCHAR comes back as the text "12".
            select.setObject(6, 12, Types.VARCHAR);
            select.setObject(7, "2024-05-06 07:08:09", Types.TIMESTAMP);
            ResultSet rows = select.executeQuery();
            assertTrue(rows.next());
            assertEquals(42, rows.getInt(1));
            assertEquals(new BigDecimal("1.24"), rows.getBigDecimal(2));
            assertEquals(Date.valueOf("2020-01-31"), rows.getDate(3));
            assertArrayEquals(new byte[] {1, 2}, rows.getBytes(4));
            assertEquals("x", rows.getString(5));
            assertEquals("12", rows.getString(6));
            assertEquals(Timestamp.valueOf("2024-05-06 07:08:09"), rows.getTimestamp(7));
            // Both failures happen in setObject itself, before anything is executed: "abc" has no
            // integer value, and a bare Object has no mapped type.
            assertThrows(SQLException.class, () -> select.setObject(1, "abc", Types.INTEGER));
            assertThrows(SQLException.class, () -> select.setObject(1, new Object()));
        }
    }

    /** With a Calendar, the value is the date and time it has in the calendar's zone. */
    @Test
    public void calendarsGiveTheirZone() throws Exception
    {
        // The zone must differ from the JVM default, so that the calendar really shifts the
        // values. The default raw offset is compared with 14 h in milliseconds (14 * 3600000); if
        // the default is already UTC+14, Los Angeles is used instead of Kiritimati.
        String zone = (14 * 3600000 == TimeZone.getDefault().getRawOffset()) ? "America/Los_Angeles" : "Pacific/Kiritimati";
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        // Timestamp.valueOf reads the text in the JVM default zone; that instant is what the
        // calendar expresses again.
        Timestamp instant = Timestamp.valueOf("2024-03-04 23:06:07.25");
        try (Connection connection = LocalServer.connect())
        {
            Statement statement = table(connection, "job5_zones", "ts timestamp, tstz timestamptz, ti time, da date");
            PreparedStatement insert = connection.prepareStatement("insert into job5_zones values (?, ?, ?, ?)");
            // For a timestamp without zone, the stored value is the wall-clock time of the instant
            // in the calendar's zone.
            insert.setTimestamp(1, instant, calendar);
            // A timestamptz keeps the instant itself, so reading it back without a calendar gives
            // the same Timestamp.
            insert.setTimestamp(2, instant, calendar);
            insert.setTime(3, new Time(instant.getTime()), calendar);
            insert.setDate(4, new Date(instant.getTime()), calendar);
            insert.executeUpdate();

            // The expected wall-clock value in the zone: with a UTC default, 2024-03-04
            // 23:06:07.25 at UTC+14 becomes 2024-03-05 13:06:07.25.
            java.time.LocalDateTime there = instant.toInstant().atZone(ZoneId.of(zone)).toLocalDateTime();
            ResultSet rows = statement.executeQuery("select ts, tstz, ti::text, da::text from job5_zones");
            assertTrue(rows.next());
            assertEquals(there, rows.getTimestamp(1).toLocalDateTime());
            assertEquals(instant, rows.getTimestamp(2));
            // The server prints the time as 13:06:07.25 while LocalTime prints 13:06:07.250; the
            // appended "0" makes them match. This holds because the fraction .25 has two digits.
            assertEquals(there.toLocalTime().toString(), rows.getString(3) + "0");
            assertEquals(there.toLocalDate().toString(), rows.getString(4));
        }
    }

    /**
     * A numeric parameter is prepared again when the type of its value changes, and only then; a
     * string keeps the numeric type (as varchar, the server refuses it for a numeric column).
     */
    @Test
    public void numericParameterIsReprepared() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            Statement statement = table(connection, "job5_num", "k int, n numeric(10,2)");
            PreparedStatement insert = connection.prepareStatement("insert into job5_num values (?, ?)");
            // pg_prepared_statements lists the server-side statement; joining its name with its
            // parameter types makes any re-preparation or type change show up as a different
            // string.
            String prepared = "select name || parameter_types::text from pg_prepared_statements where statement like 'insert into job5_num%'";
            insert.setInt(1, 1);
            insert.setInt(2, 5);
            insert.executeUpdate();
            String asInteger = text(statement, prepared);
            // Two setInt calls prepare the statement with integer types for both parameters.
            assertTrue(asInteger.endsWith("{integer,integer}"), asInteger);
            insert.setInt(1, 2);
            insert.setInt(2, 6);
            insert.executeUpdate();
            // The same types keep the same prepared statement, with an unchanged name and types.
            assertEquals(asInteger, text(statement, prepared));
            insert.setInt(1, 3);
            // A BigDecimal changes the second type to numeric, which forces a new preparation.
            insert.setBigDecimal(2, new BigDecimal("7.25"));
            insert.executeUpdate();
            String asNumeric = text(statement, prepared);
            assertTrue(asNumeric.endsWith("{integer,numeric}"), asNumeric);
            insert.setInt(1, 4);
            // A string after a numeric keeps the numeric type, so the prepared text stays the
            // same.
            insert.setString(2, "8.5");
            insert.executeUpdate();
            assertEquals(asNumeric, text(statement, prepared));
            // numeric(10,2) prints each value with two decimals, e.g. 5 as 5.00, in the order of
            // k.
            assertEquals("5.00 6.00 7.25 8.50", text(statement, "select string_agg(n::text, ' ' order by k) from job5_num"));
        }
    }

    @Test
    public void describesParametersAndResultsBeforeExecution() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            table(connection, "job5_meta", "k int not null, n numeric(8,3), v varchar(20)");
            PreparedStatement select = connection.prepareStatement("select k, n as amount, v from job5_meta where k = ? and v = ?");
            // Both kinds of metadata are asked for before any execution.
            ParameterMetaData parameters = select.getParameterMetaData();
            assertEquals(2, parameters.getParameterCount());
            assertEquals(Types.INTEGER, parameters.getParameterType(1));
            assertEquals("int4", parameters.getParameterTypeName(1));
            assertEquals(Types.VARCHAR, parameters.getParameterType(2));
            ResultSetMetaData columns = select.getMetaData();
            assertEquals(3, columns.getColumnCount());
            assertEquals("amount", columns.getColumnLabel(2));
            assertEquals(Types.NUMERIC, columns.getColumnType(2));
            assertEquals(8, columns.getPrecision(2));
            assertEquals(3, columns.getScale(2));
            // An insert produces no rows, so it has no result metadata; select 1 has no
            // parameters.
            assertNull(connection.prepareStatement("insert into job5_meta values (?, 1, 'x')").getMetaData());
            assertEquals(0, connection.prepareStatement("select 1").getParameterMetaData().getParameterCount());
        }
    }

    /** A parameter without a value, after clearParameters too, fails the execution only. */
    @Test
    public void missingParametersAreRefused() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            PreparedStatement select = connection.prepareStatement("select ?::int + ?::int");
            select.setInt(1, 1);
            // Only parameter 1 is set, so execution fails while the statement itself stays usable.
            assertThrows(SQLException.class, select::executeQuery);
            select.setInt(2, 2);
            // clearParameters unsets both values; setting 2 again leaves 1 missing.
            select.clearParameters();
            select.setInt(2, 2);
            assertThrows(SQLException.class, select::executeQuery);
            // Index 3 is beyond the two parameters, so the setter throws at once.
            assertThrows(SQLException.class, () -> select.setInt(3, 1));
            // Parameter 2 still holds 2 through the failures, so 40 + 2 gives 42.
            select.setInt(1, 40);
            ResultSet rows = select.executeQuery();
            assertTrue(rows.next());
            assertEquals(42, rows.getInt(1));
        }
    }
}
