/*
 * Tests batches on a local server: SQL texts added to a Statement and parameter sets added to a
 * PreparedStatement. They check the update counts, both int and large, and how a failure is
 * reported through BatchUpdateException. They also check which rows remain afterwards. table
 * recreates job6_t and hands back a statement to batch on, and keys reads the whole table as one
 * sorted, comma-joined string, so a table's contents are checked with a single assert.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

/**
 * Job 6: batches of SQL texts and of parameter sets.
 */
public class BatchTest
{
    private static final int FAILED = Statement.EXECUTE_FAILED;

    private static Statement table(Connection connection) throws SQLException
    {
        Statement statement = connection.createStatement();
        statement.execute("drop table if exists job6_t");
        // smallint is chosen so that 100000 overflows the column, which is how the parameter-batch
        // test triggers a failure.
        statement.execute("create table job6_t (k smallint)");
        return statement;
    }

    private static String keys(Connection connection) throws SQLException
    {
        try (Statement statement = connection.createStatement())
        {
            // Ordering inside string_agg makes the text independent of insert order, and an empty
            // table gives NULL rather than "".
            ResultSet rows = statement.executeQuery("select string_agg(k::text, ',' order by k) from job6_t");
            assertTrue(rows.next());
            return rows.getString(1);
        }
    }

    @Test
    public void runsStatementAndParameterBatches() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            Statement statement = table(connection);
            statement.addBatch("insert into job6_t values (1), (2)");
            statement.addBatch("update job6_t set k = k + 10");
            statement.addBatch("delete from job6_t where k = 0");
            // 2 rows inserted, 2 updated, and 0 deleted, because after the update the keys are 11
            // and 12, not 0.
            assertArrayEquals(new int[] {2, 2, 0}, statement.executeBatch());
            // Running a batch clears it, so a second run has nothing to do.
            assertArrayEquals(new int[0], statement.executeBatch());

            PreparedStatement insert = connection.prepareStatement("insert into job6_t values (?)");
            for (int k = 3; k <= 5; k++)
            {
                insert.setInt(1, k);
                insert.addBatch();
            }
            assertArrayEquals(new long[] {1, 1, 1}, insert.executeLargeBatch());
            // 3, 4 and 5 from this batch, plus 11 and 12 left by the statement batch.
            assertEquals("3,4,5,11,12", keys(connection));

            // a text of two statements, with a parameter set for each row
            PreparedStatement pair = connection.prepareStatement("insert into job6_t values (?); insert into job6_t values (?)");
            // k takes 20 and 22, so the sets are (20, 21) and (22, 23), which is four rows from
            // two sets.
            for (int k = 20; k <= 22; k += 2)
            {
                pair.setInt(1, k);
                pair.setInt(2, k + 1);
                pair.addBatch();
            }
            pair.executeBatch();
            assertEquals("3,4,5,11,12,20,21,22,23", keys(connection));
        }
    }

    /** Each statement runs on its own: a failed one is EXECUTE_FAILED and the next still run. */
    @Test
    public void failedStatementKeepsTheCounts() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            Statement statement = table(connection);
            statement.addBatch("insert into job6_t values (1)");
            statement.addBatch("insert into job6_t values (2), (3)");
            statement.addBatch("insert into job6_nowhere values (1)");
            statement.addBatch("insert into job6_t values (4)");
            // Each text runs on its own: the third fails, the fourth still runs, and the counts
            // keep their positions, with FAILED in the failed slot.
            BatchUpdateException failure = assertThrows(BatchUpdateException.class, statement::executeBatch);
            assertArrayEquals(new int[] {1, 2, FAILED, 1}, failure.getUpdateCounts());
            // 42P01 is the undefined-table state raised by the failed text.
            assertEquals("42P01", failure.getSQLState());
            assertTrue(failure.getMessage().contains("job6_nowhere"), failure.getMessage());
            assertEquals("1,2,3,4", keys(connection));

            // The failed batch is cleared too, so this one holds only the select. A select returns
            // rows, not a count, so its slot is FAILED.
            statement.addBatch("select 1");
            failure = assertThrows(BatchUpdateException.class, statement::executeLargeBatch);
            assertArrayEquals(new long[] {FAILED}, failure.getLargeUpdateCounts());
        }
    }

    /**
     * The parameter sets run together and stop at the one that fails: the counts are those before
     * it. A set that lacks a value fails alone.
     */
    @Test
    public void failedParameterSetKeepsTheCountsBeforeIt() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            table(connection);
            // Autocommit is off so that rollback can remove the rows inserted before a failure.
            connection.setAutoCommit(false);
            PreparedStatement insert = connection.prepareStatement("insert into job6_t values (?)");
            for (int k : new int[] {1, 2, 100000, 3})
            {
                insert.setInt(1, k);
                insert.addBatch();
            }
            BatchUpdateException failure = assertThrows(BatchUpdateException.class, insert::executeBatch);
            // Only the sets before 100000 are counted, and the set after it is not reported at
            // all.
            assertArrayEquals(new int[] {1, 1}, failure.getUpdateCounts());
            assertEquals("22003", failure.getSQLState());
            // The rollback removes 1 and 2, which is why only 5 and 6 remain at the end.
            connection.rollback();

            insert.setInt(1, 100000);
            insert.addBatch();
            failure = assertThrows(BatchUpdateException.class, insert::executeBatch);
            // When the very first set fails there are no counts before it, so the array is empty.
            assertArrayEquals(new int[0], failure.getUpdateCounts());
            connection.rollback();

            insert.setInt(1, 5);
            insert.addBatch();
            // clearParameters leaves the next set without a value, and that set fails alone,
            // giving {1, FAILED, 1}.
            insert.clearParameters();
            insert.addBatch();
            insert.setInt(1, 6);
            insert.addBatch();
            failure = assertThrows(BatchUpdateException.class, insert::executeBatch);
            assertArrayEquals(new int[] {1, FAILED, 1}, failure.getUpdateCounts());
            // The commit keeps 5 and 6, even though the batch reported a failure.
            connection.commit();
            assertEquals("5,6", keys(connection));
        }
    }
}
