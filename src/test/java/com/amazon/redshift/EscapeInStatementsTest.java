/*
 * Tests that JDBC escape clauses are rewritten before execution: scalar functions, date, time and
 * timestamp literals, outer joins, like escapes, limit and call. Each test creates its own table,
 * runs SQL containing escapes through plain, batched and prepared statements, and checks what the
 * server returns. nativeSQL shows the rewritten text directly, including ? turned into $1.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * Job 8: JDBC escapes rewritten before statements reach the server.
 */
public class EscapeInStatementsTest
{
    @Test
    public void escapesRunOnTheServer() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            statement.execute("drop table if exists job8_t");
            statement.execute("create table job8_t (i int, s text)");
            statement.execute("insert into job8_t values (1, 'a_b'), (2, 'axb'), (3, 'a_c')");
            // Escapes inside a quoted string and a block comment stay as written, as column 6
            // shows. The oj join pairs t.i 1 with u.i 2, and the like escape keeps a_b and a_c but
            // not axb; sorting by the upper-cased name and limit 1 leave only A_B.
            String sql = "select {fn ucase(t.s)}, {d '2020-01-02'}, {t '03:04:05'}, {ts '2020-01-02 03:04:05.5'},"
                + " u.i, '{fn ucase(x)}' /* {d 'x'} */ from {oj job8_t t left outer join job8_t u on u.i = t.i + 1}"
                + " where t.s like 'a\\_%' {escape '\\'} order by 1 {limit 1}";
            try (ResultSet rows = statement.executeQuery(sql))
            {
                assertTrue(rows.next());
                assertEquals("A_B", rows.getString(1));
                assertEquals(Date.valueOf("2020-01-02"), rows.getDate(2));
                assertEquals(Time.valueOf("03:04:05"), rows.getTime(3));
                assertEquals(Timestamp.valueOf("2020-01-02 03:04:05.5"), rows.getTimestamp(4));
                assertEquals(2, rows.getInt(5));
                assertEquals("{fn ucase(x)}", rows.getString(6));
                assertFalse(rows.next());
            }
            // not found after the start is 0; an octet substring starts at its start
            try (ResultSet rows = statement.executeQuery(
                "select {fn locate('x', 'abcb', 2)}, {fn locate('b', 'abcb', 3)}, {fn substring('abcdef', 2, 3, octets)}"))
            {
                assertTrue(rows.next());
                assertEquals(0, rows.getInt(1));
                // 4 counts from the start of the whole string, not from the start position 3.
                assertEquals(4, rows.getInt(2));
                // Three octets from position 2 of abcdef give bcd.
                assertEquals("bcd", rows.getString(3));
            }
            // ucase becomes UPPER, the d escape becomes a typed date literal, and the parameter
            // marker ? becomes the numbered $1.
            assertEquals("select UPPER(s), date '2020-01-02' from job8_t where i = $1",
                connection.nativeSQL("select {fn ucase(s)}, {d '2020-01-02'} from job8_t where i = ?"));
        }
    }

    @Test
    public void preparedBatchedAndCalledStatementsAreRewritten() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            statement.execute("drop table if exists job8_c");
            statement.execute("create table job8_c (i int)");
            statement.execute("create or replace procedure job8_p(x int) language sql as $$ insert into job8_c values (x) $$");
            statement.execute("create or replace function job8_f(x int) returns int language sql as $$ select x * 2 $$");
            // a procedure is called, a function selected
            statement.execute("{call job8_p(1)}");
            // The same call escape on a function gives a result set holding its value, 1 * 2 = 2.
            try (ResultSet rows = statement.executeQuery("{call job8_f(1)}"))
            {
                assertTrue(rows.next());
                assertEquals(2, rows.getInt(1));
            }
            // Escapes are rewritten in each part of a multi-statement string, inserting 3 and 4.
            statement.execute("insert into job8_c values ({fn abs(-3)}); insert into job8_c select {fn length('abcd')}");
            // Each batched text is rewritten separately: abs(-5) inserts 5 and the procedure call
            // inserts 6.
            statement.addBatch("insert into job8_c values ({fn abs(-5)})");
            statement.addBatch("{call job8_p(6)}");
            statement.executeBatch();
            // The {fn x} after -- sits in a line comment and is left alone; abs(?) bound to -7
            // inserts 7.
            try (PreparedStatement insert = connection.prepareStatement("insert into job8_c values ({fn abs(?)}) -- {fn x}"))
            {
                insert.setInt(1, -7);
                insert.executeUpdate();
            }
            try (ResultSet rows = statement.executeQuery("select string_agg(i::text, ',' order by i) from job8_c"))
            {
                assertTrue(rows.next());
                // All six inserts, in order: 1 from the first call, 3 and 4 from the
                // multi-statement string, 5 and 6 from the batch, 7 from the prepared insert.
                assertEquals("1,3,4,5,6,7", rows.getString(1));
            }
        }
    }
}
