/*
 * Tests arrays against a local server: columns read through getArray and getResultSet, and arrays
 * built by createArrayOf sent as parameters. PGArray and PGArrayParser are also run directly on
 * array text, to check quoting, NULL elements, nesting, ranges and malformed input. Tables are
 * dropped and recreated first, so the tests can run again on the same server.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.redshift.core.PGArray;
import com.amazon.redshift.core.PGArrayParser;
import com.amazon.support.exceptions.ErrorException;

import java.sql.Array;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/**
 * Job 13: array columns read through getArray, arrays made by the connection sent as parameters.
 */
public class ArrayTest
{
    @Test
    public void readsArrayColumnsAndSendsArrayParameters() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            statement.execute("drop table if exists job13_t");
            statement.execute("create table job13_t (id int, ints int[], texts text[], grid int[][])");
            // Row 1 holds a one-level int array with a NULL, text elements with a comma, a
            // backslash and a null, and a two-level grid. Row 2 is all NULL, so that a NULL column
            // can be checked to read as a null Array.
            statement.execute("insert into job13_t values (1, '{1,NULL,3}', array['a,b', 'c\\d', null], '{{1,2},{3,NULL}}'),"
                + " (2, null, null, null)");
            ResultSet rows = statement.executeQuery("select ints, texts, grid from job13_t order by id");
            assertTrue(rows.next());
            Array ints = rows.getArray(1);
            assertEquals(Types.INTEGER, ints.getBaseType());
            assertEquals("int4", ints.getBaseTypeName());
            assertArrayEquals(new Integer[] {1, null, 3}, (Integer[]) ints.getArray());
            // The index is 1-based and a count past the end is cut short: from element 2, a count
            // of 5 on three elements gives just {null, 3}.
            assertArrayEquals(new Integer[] {null, 3}, (Integer[]) ints.getArray(2, 5));
            assertArrayEquals(new String[] {"a,b", "c\\d", null}, (String[]) rows.getArray(2).getArray());
            assertEquals(Types.VARCHAR, rows.getArray(2).getBaseType());
            assertArrayEquals(new Integer[][] {{1, 2}, {3, null}}, (Integer[][]) rows.getArray(3).getArray());
            ResultSet elements = ints.getResultSet();
            for (Integer expected : new Integer[] {1, null, 3})
            {
                assertTrue(elements.next());
                // INDEX is the element's 1-based position, so it equals the row number, and VALUE
                // keeps null elements as null.
                assertEquals(elements.getRow(), elements.getInt("INDEX"));
                assertEquals(expected, elements.getObject("VALUE"));
            }
            assertFalse(elements.next());
            // Starting at the grid's second element, one row: its index is 2 and its value is the
            // inner array {3, NULL}, which is itself read as an Array.
            ResultSet rowsOfGrid = rows.getArray(3).getResultSet(2, 1);
            assertTrue(rowsOfGrid.next());
            assertEquals(2, rowsOfGrid.getInt(1));
            assertArrayEquals(new Integer[] {3, null}, (Integer[]) rowsOfGrid.getArray(2).getArray());
            assertTrue(rows.next());
            // A NULL column gives a null Array, not an empty one.
            assertNull(rows.getArray(1));

            PreparedStatement update = connection.prepareStatement("update job13_t set ints = ?, texts = ? where id = 2");
            update.setArray(1, connection.createArrayOf("int4", new Object[] {7, null}));
            // The quote and the braces must come back unchanged, so createArrayOf has to quote
            // such elements when it sends them. array_length is 3 because the null is sent as an
            // element, not dropped.
            update.setArray(2, connection.createArrayOf("text", new Object[] {"x\"y", "{z}", null}));
            assertEquals(1, update.executeUpdate());
            rows = statement.executeQuery("select ints, texts, array_length(texts, 1) from job13_t where id = 2");
            assertTrue(rows.next());
            assertArrayEquals(new Integer[] {7, null}, (Integer[]) rows.getArray(1).getArray());
            assertArrayEquals(new String[] {"x\"y", "{z}", null}, (String[]) rows.getArray(2).getArray());
            assertEquals(3, rows.getInt(3));
        }
    }

    /**
     * The server's quoting (separators, quotes, backslashes, spaces, the word NULL) and NULL
     * elements, read back element by element, at several levels.
     */
    @Test
    public void parsesQuotingNullsAndNesting() throws Exception
    {
        // The texts cover a separator, braces, quotes, a backslash, padding spaces, an empty
        // string, the word NULL and a real null. All must round-trip, so the word NULL has to stay
        // apart from null.
        String[] texts = {"a,b", "{c}", "say \"hi\"", "back\\slash", " padded ", "", "NULL", null};
        try (Connection connection = LocalServer.connect();
             PreparedStatement select = connection.prepareStatement(
                 "select ?::text[], '{{{1},{2}},{{3},{NULL}}}'::int[], '{2024-01-02}'::date[]"))
        {
            select.setArray(1, connection.createArrayOf("text", texts));
            ResultSet rows = select.executeQuery();
            assertTrue(rows.next());
            assertArrayEquals(texts, (String[]) rows.getArray(1).getArray());
            assertArrayEquals(new Integer[][][] {{{1}, {2}}, {{3}, {null}}}, (Integer[][][]) rows.getArray(2).getArray());
            // Slicing a three-level array from its second top element keeps all three levels in
            // the result type.
            assertArrayEquals(new Integer[][][] {{{3}, {null}}}, (Integer[][][]) rows.getArray(2).getArray(2, 1));
            // a date element is the day at midnight
            assertEquals(Date.valueOf("2024-01-02"), ((Object[]) rows.getArray(3).getArray())[0]);
        }
        // The text has backslash-escaped quotes and backslashes, a bare NULL, and a quoted space
        // and empty string. It is parsed over the whole byte range, from 0 to its length.
        byte[] quoted = "{\"a\\\"\",\"b\\\\\",NULL,\" \",\"\"}".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(new String[] {"a\"", "b\\", null, " ", ""},
            (String[]) PGArrayParser.parseArray(quoted, Types.VARCHAR, 0, quoted.length));
        // A leading bounds prefix is accepted, and start 0 with count 2 returns both elements.
        assertArrayEquals(new Integer[] {5, 6}, (Integer[]) new PGArray("[0:1]={5,6}", Types.INTEGER, "int4").getArray(0, 2));
        // Unquoted elements lose their surrounding blanks, and a bare null in lower case still
        // means NULL, while the quoted "NULL" stays text.
        assertArrayEquals(new String[] {"a", null, "NULL"},
            (String[]) new PGArray("{ a , null,\"NULL\"}", Types.VARCHAR, "text").getArray(0, 3));
    }

    /**
     * A literal that is no array, or elements that are no values of the base type, are refused with
     * the driver's error; so are an index or count out of range.
     */
    @Test
    public void refusesMalformedArrays() throws Exception
    {
        // In order: an unclosed brace, an empty element, mixed nesting depth, an extra closing
        // brace, no braces, and an unterminated quote.
        for (String text : new String[] {"{1,2", "{1,,2}", "{{1},2}", "{1}}", "1,2", "{\"1}"})
        {
            PGArray array = new PGArray(text, Types.INTEGER, "int4");
            assertThrows(ErrorException.class, () -> array.getArray(0, 2), text);
        }
        try (Connection connection = LocalServer.connect())
        {
            // A scalar mixed with a nested array cannot be sent as one array. getArray reports
            // this, while getResultSet still builds rows and fails only when a value is read.
            Array mixed = connection.createArrayOf("int4", new Object[] {1, new Object[] {2}});
            SQLException error = assertThrows(SQLException.class, mixed::getArray);
            assertTrue(error.getMessage().contains("Invalid array value"), error.getMessage());
            ResultSet mixedRows = mixed.getResultSet();
            assertTrue(mixedRows.next());
            assertThrows(SQLException.class, () -> mixedRows.getObject(2));
            // "x" is no int4 value, so the array is refused when read, not when it is created.
            Array words = connection.createArrayOf("int4", new Object[] {"1", "x"});
            assertThrows(SQLException.class, words::getArray);
            Array ints = connection.createArrayOf("int4", new Object[] {1, 2});
            // Index 0 lies below the 1-based range, and index 4 lies past the two elements.
            assertThrows(SQLException.class, () -> ints.getArray(0, 1));
            assertThrows(SQLException.class, () -> ints.getArray(4, 1));
        }
    }
}
