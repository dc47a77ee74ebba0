/*
 * Tests prepareCall on a local server with JDBC call escapes: a procedure with in, inout and out
 * parameters, and a function. They also cover out values of many types, refcursor results and
 * calls that must be refused. run executes setup texts, and connectWithRoutines creates or
 * replaces the shared routines, so tests can run in any order. In an escape, the position of each
 * ? is the JDBC parameter index, and in {? = call ...} index 1 is the return value.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * Job 7: procedures and functions through prepareCall.
 */
public class CallTest
{
    /**
     * The texts run in order on one statement, which is closed afterwards; the first failure
     * throws and skips the rest.
     */
    private static void run(Connection connection, String... sql) throws SQLException
    {
        try (Statement statement = connection.createStatement())
        {
            for (String text : sql)
            {
                statement.execute(text);
            }
        }
    }

    /**
     * The caller owns the returned connection and must close it.
     */
    private static Connection connectWithRoutines() throws SQLException
    {
        Connection connection = LocalServer.connect();
        run(connection,
            "create or replace procedure job7_p(a int, inout b int, out c text) language plpgsql"
                + " as $$ begin b := a + b; c := 'x' || a; end $$",
            "create or replace function job7_f(a int) returns int language sql as $$ select a * 2 $$");
        return connection;
    }

    @Test
    public void callsAProcedureAndAFunction() throws Exception
    {
        try (Connection connection = connectWithRoutines();
             CallableStatement call = connection.prepareCall("{call job7_p(?, ?, ?)}");
             CallableStatement function = connection.prepareCall("{? = call job7_f(?)}"))
        {
            call.setInt(1, 5);
            call.setInt(2, 7);
            // b is INOUT, so it is both set and registered: 5 + 7 = 12 is read back at index 2,
            // and c becomes 'x' || 5.
            call.registerOutParameter(2, Types.INTEGER);
            call.registerOutParameter(3, Types.VARCHAR);
            call.execute();
            assertEquals(12, call.getInt(2));
            assertEquals("x5", call.getString(3));
            // Arguments can be set by routine name. The earlier registrations still hold without
            // being repeated: b = 1 + 2 = 3 and c = 'x1'.
            call.setInt("a", 1);
            call.setInt("b", 2);
            call.execute();
            assertEquals(3, call.getInt("b"));
            assertEquals("x1", call.getString("c"));

            // a literal argument ahead of the markers, and a name in quoted parts
            for (String sql : new String[] {"{call job7_p(5, ?, ?)}", "{call \"public\".\"job7_p\"(5, ?, ?)}"})
            {
                try (CallableStatement literal = connection.prepareCall(sql))
                {
                    literal.setInt(1, 7);
                    literal.registerOutParameter(1, Types.INTEGER);
                    literal.registerOutParameter(2, Types.VARCHAR);
                    literal.execute();
                    assertEquals(12, literal.getInt(1), sql);
                    assertEquals("x5", literal.getString(2), sql);
                }
            }

            // Index 1 is the return value and index 2 is the argument, so 21 * 2 gives 42.
            function.registerOutParameter(1, Types.INTEGER);
            function.setInt(2, 21);
            function.execute();
            assertEquals(42, function.getInt(1));
        }
    }

    @Test
    public void outParametersOfEachType() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            // When n is false, every out is assigned; when it is true, none is, so each comes back
            // NULL.
            run(connection, "create or replace procedure job7_types(n boolean, out a smallint, out b bigint,"
                    + " out c numeric, out d double precision, out e boolean, out f char(2), out g date, out h time,"
                    + " out i timestamp, out j bytea) language plpgsql as $$ begin if not n then a := 1; b := 2;"
                    + " c := 12345678901234567.89; d := 0.5; e := true; f := 'ab'; g := '2020-01-02';"
                    + " h := '03:04:05'; i := '2020-01-02 03:04:05.5'; j := '\\x0102'; end if; end $$",
                "create or replace function job7_b(x int) returns boolean language sql as $$ select x > 0 $$",
                "create or replace function job7_n() returns int language sql as $$ select 7 $$");
            try (CallableStatement call = connection.prepareCall("{call job7_types(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}"))
            {
                int[] types = {Types.SMALLINT, Types.BIGINT, Types.NUMERIC, Types.DOUBLE, Types.BOOLEAN, Types.CHAR,
                    Types.DATE, Types.TIME, Types.TIMESTAMP, Types.VARBINARY};
                for (int i = 0; i < types.length; i++)
                {
                    // The outs start at index 2, after the boolean input at index 1.
                    call.registerOutParameter(i + 2, types[i]);
                }
                call.setBoolean(1, false);
                call.execute();
                assertEquals((short) 1, call.getShort(2));
                assertEquals(2L, call.getLong(3));
                // getObject on NUMERIC gives a BigDecimal holding all 19 digits, more than a
                // double keeps.
                assertEquals(new BigDecimal("12345678901234567.89"), call.getObject(4));
                assertEquals(0.5, call.getDouble(5));
                assertTrue(call.getBoolean(6));
                assertEquals("ab", call.getString(7));
                assertEquals(Date.valueOf("2020-01-02"), call.getDate(8));
                assertEquals(Time.valueOf("03:04:05"), call.getTime(9));
                assertEquals(Timestamp.valueOf("2020-01-02 03:04:05.5"), call.getTimestamp(10));
                assertArrayEquals(new byte[] {1, 2}, call.getBytes(11));

                call.setBoolean(1, true);
                call.execute();
                // A NULL reads as 0 or false from primitive getters, with wasNull true, and as
                // null from object getters.
                assertEquals(0, call.getShort(2));
                assertTrue(call.wasNull());
                assertFalse(call.getBoolean(6));
                assertTrue(call.wasNull());
                assertNull(call.getBigDecimal(4));
                assertNull(call.getBytes(11));
            }
            // a boolean return value, and a function without arguments
            try (CallableStatement positive = connection.prepareCall("{? = call job7_b(?)}");
                 CallableStatement seven = connection.prepareCall("{? = call job7_n()}"))
            {
                positive.registerOutParameter(1, Types.BOOLEAN);
                positive.setInt(2, 3);
                positive.execute();
                assertTrue(positive.getBoolean(1));
                seven.registerOutParameter(1, Types.INTEGER);
                seven.execute();
                assertEquals(7, seven.getInt(1));
            }
        }
    }

    /**
     * Registers index 1 with the given type, runs the call and reads the cursor as a ResultSet. It
     * checks that i counts up from 1 in order and returns the number of rows read.
     */
    private static int cursorRows(Connection connection, String sql, int type) throws SQLException
    {
        try (CallableStatement call = connection.prepareCall(sql))
        {
            call.registerOutParameter(1, type);
            call.execute();
            ResultSet rows = (ResultSet) call.getObject(1);
            int count = 0;
            while (rows.next())
            {
                assertEquals(++count, rows.getInt("i"));
            }
            return count;
        }
    }

    @Test
    public void refcursorsGiveTheirRows() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            // 2500 rows is more than one 1000-row fetch, so the one-node path needs three fetches:
            // 1000, 1000 and 500.
            run(connection, "drop table if exists job7_t", "create table job7_t as select generate_series(1, 2500) as i",
                "create or replace function job7_rc() returns refcursor language plpgsql"
                    + " as $$ declare r refcursor; begin open r for select i from job7_t order by i; return r; end $$",
                "create or replace procedure job7_prc(inout r refcursor) language plpgsql"
                    + " as $$ begin open r for select i from job7_t order by i; end $$");
            // a cursor lives in its transaction; the stv_slices changes are rolled back with it
            connection.setAutoCommit(false);
            try
            {
                // one node: fetched 1000 rows at a time
                assertEquals(2500, cursorRows(connection, "{? = call job7_rc()}", Types.REF_CURSOR));
                // several nodes: fetched all at once
                run(connection, "insert into stv_slices values (1, 0)");
                // The INOUT refcursor of the procedure, registered as OTHER, also comes back as a
                // ResultSet.
                assertEquals(2500, cursorRows(connection, "{call job7_prc(?)}", Types.OTHER));
                run(connection, "delete from stv_slices");
                // With no rows left in stv_slices, the same call is refused, and the message names
                // refcursor.
                SQLException noNode = assertThrows(SQLException.class,
                    () -> cursorRows(connection, "{call job7_prc(?)}", Types.REF_CURSOR));
                assertTrue(noNode.getMessage().contains("refcursor"), noNode.getMessage());
            }
            finally
            {
                // The rollback in finally undoes the stv_slices changes and ends the cursors, even
                // when an assertion fails.
                connection.rollback();
            }
        }
    }

    @Test
    public void wrongCallsAreRefused() throws Exception
    {
        try (Connection connection = connectWithRoutines();
             CallableStatement function = connection.prepareCall("{? = call job7_f(?)}"))
        {
            // too few parameters: the server has no such signature
            assertEquals("42883", assertThrows(SQLException.class,
                () -> connection.prepareCall("{call job7_p(?, ?)}")).getSQLState());
            // An unknown routine is refused while preparing, before anything is executed, and the
            // message names it.
            SQLException unknown = assertThrows(SQLException.class, () -> connection.prepareCall("{call job7_none(?)}"));
            assertTrue(unknown.getMessage().contains("job7_none"), unknown.getMessage());

            // 07009 is raised because index 3 lies beyond the escape's two markers.
            assertEquals("07009", assertThrows(SQLException.class,
                () -> function.registerOutParameter(3, Types.INTEGER)).getSQLState());
            // Index 2 is the function's input argument, so it cannot be registered as an out
            // parameter.
            assertThrows(SQLException.class, () -> function.registerOutParameter(2, Types.INTEGER));
            function.setInt(2, 1);
            // The argument is set, but the return value has not been registered, so execute is
            // refused.
            assertThrows(SQLException.class, function::execute);
            function.registerOutParameter(1, Types.INTEGER);
            // clearParameters removes the argument but keeps the registration: after index 2 is
            // set again, the call runs without re-registering, and 4 * 2 gives 8.
            function.clearParameters();
            assertThrows(SQLException.class, function::execute);
            function.setInt(2, 4);
            function.execute();
            assertEquals(8, function.getInt(1));
        }
    }
}
