/*
 * Tests updatable results: rows read with CONCUR_UPDATABLE are changed through updateRow,
 * deleteRow and insertRow, and each table is read back through contents to see what reached it.
 * Each test drops and recreates its own tables. One test covers the ordinary path. One checks that
 * a row is found by the full primary key in the table's own schema. One checks that results whose
 * row cannot be identified are refused and leave their tables unchanged.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;

/**
 * Job 12: rows of a result made with CONCUR_UPDATABLE updated, inserted and deleted in their table.
 */
public class UpdatableResultSetTest
{
    /**
     * Joins each row's columns with "," and the rows with ";", ordered by the first two columns,
     * so the table needs at least two. StringJoiner writes a null value as "null", as in
     * "4,d,null".
     */
    private static String contents(Statement statement, String table) throws SQLException
    {
        StringJoiner text = new StringJoiner(";");
        try (ResultSet rows = statement.executeQuery("select * from " + table + " order by 1, 2"))
        {
            while (rows.next())
            {
                StringJoiner row = new StringJoiner(",");
                for (int i = 1; i <= rows.getMetaData().getColumnCount(); i++)
                {
                    row.add(rows.getString(i));
                }
                text.add(row.toString());
            }
        }
        return text.toString();
    }

    @Test
    public void updatesInsertsAndDeletesRows() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            statement.execute("drop table if exists job12_t");
            statement.execute("create table job12_t (id int primary key, name text, amount numeric(6,2))");
            statement.execute("insert into job12_t values (1, 'a', 1.50), (2, 'b', 2.50), (3, 'c', 3.50)");
            // Forward-only, but updatable.
            Statement updatable = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            ResultSet rows = updatable.executeQuery("select id, name, amount from job12_t order by id");
            assertEquals(ResultSet.CONCUR_UPDATABLE, rows.getConcurrency());
            assertTrue(rows.next());
            rows.updateString("name", "A");
            rows.updateBigDecimal(3, new BigDecimal("10.25"));
            // After updateRow the current row shows the new values, and rowUpdated reports true.
            rows.updateRow();
            assertTrue(rows.rowUpdated());
            assertEquals("A", rows.getString(2));
            assertTrue(rows.next());
            // Deletes the row with id 2 from the table.
            rows.deleteRow();
            assertTrue(rows.rowDeleted());
            // Builds a new row with id 4 and name d. amount is never set, so it is inserted as
            // null.
            rows.moveToInsertRow();
            rows.updateInt(1, 4);
            rows.updateString(2, "d");
            rows.insertRow();
            // Returns to the row the cursor was on before the insert. The next row is id 3, and
            // the inserted row is not part of this result.
            rows.moveToCurrentRow();
            assertTrue(rows.next());
            assertEquals(3, rows.getInt(1));
            assertFalse(rows.next());
            // Row 1 changed, row 2 gone, row 3 untouched, and row 4 added with a null amount.
            assertEquals("1,A,10.25;3,c,3.50;4,d,null", contents(statement, "job12_t"));
        }
    }

    /**
     * A prepared statement's result picks the row of its own schema's table by every column of a
     * key that is not the first column; a value not set is left alone.
     */
    @Test
    public void preparedResultUpdatesByCompositeKey() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            statement.execute("create schema if not exists job12_s");
            // The same quoted, case-sensitive name is created in two schemas with the same rows,
            // so an update aimed at the wrong one would show.
            for (String table : new String[] {"job12_s.\"Job12_Pair\"", "\"Job12_Pair\""})
            {
                statement.execute("drop table if exists " + table);
                statement.execute("create table " + table + " (label text, a int, b int, primary key (a, b))");
                statement.execute("insert into " + table + " values ('x', 1, 1), ('y', 1, 2), ('z', 2, 1)");
            }
            PreparedStatement select = connection.prepareStatement("select label, a, b from job12_s.\"Job12_Pair\" where a = ?",
                ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            select.setInt(1, 1);
            ResultSet rows = select.executeQuery();
            assertTrue(rows.next());
            // The second row with a = 1 is (y, 1, 2). Column a alone would match two rows, so the
            // update must use both a and b.
            assertTrue(rows.next());
            assertEquals(2, rows.getInt(3));
            rows.updateString(1, "w");
            rows.updateRow();
            // Only y became w, and only in job12_s; the other schema's table still has y. "w"
            // sorts first.
            assertEquals("w,1,2;x,1,1;z,2,1", contents(statement, "job12_s.\"Job12_Pair\""));
            assertEquals("x,1,1;y,1,2;z,2,1", contents(statement, "\"Job12_Pair\""));
        }
    }

    /**
     * Results the code cannot write back: no primary key, a join, a key column not selected, a
     * computed column; and a row operation away from a row.
     */
    @Test
    public void refusesResultsItCannotUpdate() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            statement.execute("drop table if exists job12_nokey, job12_k");
            statement.execute("create table job12_nokey (id int, name text)");
            statement.execute("create table job12_k (id int primary key, name text)");
            statement.execute("insert into job12_nokey values (1, 'a'); insert into job12_k values (1, 'b')");
            Statement updatable = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            // In order: no primary key, a join of two tables, the key column not selected, and a
            // computed column.
            for (String query : new String[] {"select id, name from job12_nokey",
                "select k.id, k.name, n.name from job12_k k join job12_nokey n on n.id = k.id",
                "select name from job12_k", "select id, upper(name) from job12_k"})
            {
                ResultSet rows = updatable.executeQuery(query);
                assertTrue(rows.next());
                // Updates the last column, which in the join and the computed query is not in the
                // key table.
                rows.updateString(rows.getMetaData().getColumnCount(), "new");
                SQLException error = assertThrows(SQLException.class, rows::updateRow, query);
                assertTrue(error.getMessage().contains("cannot be updated"), error.getMessage());
            }
            // The refused updates left both tables as they were.
            assertEquals("1,a", contents(statement, "job12_nokey"));
            assertEquals("1,b", contents(statement, "job12_k"));
            ResultSet rows = updatable.executeQuery("select id, name from job12_k");
            // Before the first next there is no current row, so delete and insert are refused.
            assertThrows(SQLException.class, rows::deleteRow);
            assertThrows(SQLException.class, rows::insertRow);
            assertTrue(rows.next());
            rows.moveToInsertRow();
            // On the insert row, updateRow is refused; only insertRow applies there.
            assertThrows(SQLException.class, rows::updateRow);
        }
    }
}
