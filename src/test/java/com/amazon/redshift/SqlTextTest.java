/*
 * Runs SQL text through plain Statement objects and checks the JDBC result model: what execute,
 * executeUpdate and executeQuery return, walking the results of a text with several statements,
 * server errors and notices as SQLException and SQLWarning, max rows, fetch size, cancel and
 * timeout. count and selectInt read results. awaitSession polls pg_stat_activity from a second
 * connection to see what the server session is doing, and readLargeResult uses it to tell whether
 * a result was read whole or in blocks. Each test opens its own connection, and its tables are
 * temporary or dropped.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Job 3: run SQL text through Statement.
 */
public class SqlTextTest
{
    /**
     * Counts only the rows after the current position, so a row already read with next() isn't
     * counted.
     */
    private static int count(ResultSet rows) throws SQLException
    {
        int count = 0;
        while (rows.next())
        {
            count++;
        }
        return count;
    }

    /**
     * Asserts at least one row, and closes the result set before returning.
     */
    private static int selectInt(Statement statement, String sql) throws SQLException
    {
        try (ResultSet rows = statement.executeQuery(sql))
        {
            assertTrue(rows.next());
            return rows.getInt(1);
        }
    }

    @Test
    public void runsSqlText() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            // execute returns false when the first result is an update count rather than rows.
            assertFalse(statement.execute("drop table if exists job3_t"));
            assertEquals(0, statement.executeUpdate("create table job3_t (a int, b text)"));
            assertEquals(3, statement.executeUpdate("insert into job3_t values (1, 'x'), (2, 'y'), (3, null)"));
            assertTrue(statement.execute("select a, b from job3_t order by a"));
            ResultSet rows = statement.getResultSet();
            // While a result set is current, the update count is -1.
            assertEquals(-1, statement.getUpdateCount());
            assertTrue(rows.next());
            assertEquals(1, rows.getInt("a"));
            assertEquals("x", rows.getString(2));
            // The cursor already stands on the first row, so two rows remain.
            assertEquals(2, count(rows));
            assertEquals(2, statement.executeUpdate("delete from job3_t where a > 1"));
            statement.execute("drop table job3_t");
        }
    }

    @Test
    public void walksTheResultsOfSeveralStatements() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            statement.execute("create temp table job3_m (a int); insert into job3_m values (1), (2), (3)");
            // The first result is the update's count, so execute returns false; a > 1 matches 2
            // and 3, a count of 2.
            assertFalse(statement.execute("update job3_m set a = a + 1 where a > 1; select a from job3_m order by a;"
                + " delete from job3_m where a = 1; select 'done'"));
            assertEquals(2, statement.getUpdateCount());
            assertTrue(statement.getMoreResults());
            ResultSet first = statement.getResultSet();
            assertEquals(3, count(first));
            // Moving on closes the earlier result set; false means the next result is the delete's
            // count of 1.
            assertFalse(statement.getMoreResults());
            assertTrue(first.isClosed());
            assertEquals(1, statement.getUpdateCount());
            assertTrue(statement.getMoreResults());
            assertTrue(statement.getResultSet().next());
            assertEquals("done", statement.getResultSet().getString(1));
            // false together with a count of -1 marks the end of the results.
            assertFalse(statement.getMoreResults());
            assertEquals(-1, statement.getUpdateCount());

            // An empty query has no rows and counts nothing; executeQuery refuses it.
            assertFalse(statement.execute(""));
            // An empty query still has a result, a count of 0 rather than -1.
            assertEquals(0, statement.getUpdateCount());
            assertNull(statement.getResultSet());
            assertFalse(statement.getMoreResults());
            assertEquals(-1, statement.getUpdateCount());
            assertThrows(SQLException.class, () -> statement.executeQuery(""));
            // A trailing semicolon or comment adds no result.
            assertTrue(statement.execute("select 1; -- end"));
            assertFalse(statement.getMoreResults());
            assertEquals(-1, statement.getUpdateCount());
        }
    }

    @Test
    public void serverErrorsAndNotices() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            SQLException missing = assertThrows(SQLException.class,
                () -> statement.executeQuery("select * from job3_none"));
            // 42P01 is the SQLSTATE for an undefined table.
            assertEquals("42P01", missing.getSQLState());
            assertTrue(missing.getMessage().contains("relation \"job3_none\" does not exist"), missing.getMessage());
            // The connection stays usable after the error.
            assertEquals(1, selectInt(statement, "select 1"));
            // The failing statement of a text stops it.
            assertEquals("22012", assertThrows(SQLException.class,
                () -> statement.execute("select 1; select 1/0; select 3")).getSQLState());
            assertEquals(2, selectInt(statement, "select 2"));
            // A query where a count is asked, a count where rows are asked.
            assertThrows(SQLException.class, () -> statement.executeUpdate("select 1"));
            assertThrows(SQLException.class, () -> statement.executeQuery("create temp table job3_e (a int)"));
            assertEquals(3, selectInt(statement, "select 3"));

            // an INFO lies below the default NOTICE filter level
            statement.execute("do $$ begin raise info 'job3 info'; raise notice 'job3 note %', 5; raise warning 'job3 warn'; end $$");
            SQLWarning warning = statement.getWarnings();
            assertTrue(warning.getMessage().contains("job3 note 5"), warning.getMessage());
            assertTrue(warning.getNextWarning().getMessage().contains("job3 warn"));
            // A new execution drops the warnings of the previous one.
            statement.execute("select 1");
            assertNull(statement.getWarnings());
            // A notice from a later statement of the text is kept as well.
            statement.execute("select 1; do $$ begin raise notice 'job3 second'; end $$");
            assertTrue(statement.getWarnings().getMessage().contains("job3 second"));
        }
    }

    @Test
    public void maxRows() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            // The limit applies to each result of a text, not to their total, hence 3 and 3.
            statement.setMaxRows(3);
            assertEquals(3, count(statement.executeQuery("select generate_series(1, 10)")));
            statement.execute("select generate_series(1, 10); select generate_series(1, 5)");
            assertEquals(3, count(statement.getResultSet()));
            assertTrue(statement.getMoreResults());
            assertEquals(3, count(statement.getResultSet()));
            // 0 removes the limit.
            statement.setMaxRows(0);
            assertEquals(10, count(statement.executeQuery("select generate_series(1, 10)")));
        }
    }

    /** @return The state and wait event of the server session pid once it is expected, or at 5 s. */
    private static String awaitSession(Connection watcher, int pid, String expected) throws Exception
    {
        // The value reads, for example, "idle ClientRead" while the server waits for the next
        // command, and "active ClientWrite" while it is blocked sending rows.
        try (PreparedStatement query = watcher.prepareStatement(
            "select state || ' ' || coalesce(wait_event, '') from pg_stat_activity where pid = ?"))
        {
            query.setInt(1, pid);
            String state = null;
            // state starts null, so the session is queried at least once; if the expected state
            // never comes, the last one seen is returned so that the assertion shows it.
            for (int i = 0; i < 50 && !expected.equals(state); i++)
            {
                Thread.sleep(100);
                try (ResultSet rows = query.executeQuery())
                {
                    rows.next();
                    state = rows.getString(1);
                }
            }
            return state;
        }
    }

    /**
     * Reads a large result after its first row: held in blocks the server waits to write the rest;
     * read whole it is done.
     */
    private static void readLargeResult(Connection connection, int fetchSize, String expected) throws Exception
    {
        try (Connection watcher = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            // The pid of this connection's own server session, for the watcher to look up.
            int pid = selectInt(statement, "select pg_backend_pid()");
            statement.setFetchSize(fetchSize);
            // 20000 rows of about 1 kB each make about 20 MB, a result large enough to block the
            // server's sending when the driver stops reading after a block.
            ResultSet rows = statement.executeQuery("select g, repeat('x', 1000) from generate_series(1, 20000) g");
            assertTrue(rows.next());
            // With fetch size 0 the whole result is read before next() returns, so the server is
            // idle; with 10 it stays active, blocked in ClientWrite.
            assertEquals(expected, awaitSession(watcher, pid, expected));
            if (expected.startsWith("active"))
            {
                // Checking again after 300 ms shows that the server stays blocked rather than only
                // passing through that state.
                Thread.sleep(300);
                assertEquals(expected, awaitSession(watcher, pid, expected));
            }
            // 19999, because the first row was already read.
            assertEquals(19999, count(rows));
            assertEquals("idle ClientRead", awaitSession(watcher, pid, "idle ClientRead"));
        }
    }

    @Test
    public void fetchesInBlocks() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            readLargeResult(connection, 0, "idle ClientRead");
            // The same connection serves both reads, so the fetch size is a per-statement setting.
            readLargeResult(connection, 10, "active ClientWrite");
        }
        Properties settings = new Properties();
        // The RowsFetchedPerBlock setting becomes the statements' default fetch size. Even after
        // readLargeResult sets the fetch size to 0, the expected "active ClientWrite" shows that
        // reading stays block-wise.
        settings.setProperty("RowsFetchedPerBlock", "10");
        try (Connection connection = LocalServer.connect(settings))
        {
            assertEquals(10, connection.createStatement().getFetchSize());
            readLargeResult(connection, 0, "active ClientWrite");
        }
    }

    private static void assertStopped(Class<? extends SQLException> type, String state, Statement statement,
        String sql)
    {
        // assertTimeoutPreemptively runs the execution in another thread and fails after 10 s, so
        // a cancel or timeout that never takes effect fails the test instead of waiting out the 30
        // s sleep.
        SQLException stopped = assertTimeoutPreemptively(Duration.ofSeconds(10),
            () -> assertThrows(type, () -> statement.execute(sql)));
        assertEquals(state, stopped.getSQLState());
    }

    @Test
    public void cancelAndTimeoutStopASleep() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Statement statement = connection.createStatement())
        {
            // The sleep runs alone, and also after another statement in the same text.
            for (String sql : new String[] {"select pg_sleep(30)", "select 1; select pg_sleep(30)"})
            {
                // Cancels from another thread after 500 ms, while execute is blocked.
                Thread canceller = new Thread(() ->
                {
                    try
                    {
                        Thread.sleep(500);
                        statement.cancel();
                    }
                    catch (Exception e)
                    {
                        // A Runnable cannot throw checked exceptions, so they are wrapped.
                        throw new RuntimeException(e);
                    }
                });
                canceller.start();
                // 57014 is the SQLSTATE of a cancelled query.
                assertStopped(SQLException.class, "57014", statement, sql);
                // The join ensures the cancel is over before the next query, so it cannot land on
                // that query.
                canceller.join();
                assertEquals(1, selectInt(statement, "select 1"));
                statement.setQueryTimeout(1);
                // A 1 s timeout ends the sleep with SQLTimeoutException and state HYT00.
                assertStopped(SQLTimeoutException.class, "HYT00", statement, sql);
                // 0 turns the timeout off again for the next loop.
                statement.setQueryTimeout(0);
                assertEquals(2, selectInt(statement, "select 2"));
            }
        }
    }
}
