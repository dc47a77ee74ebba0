/*
 * Tests the driver's Connection methods for transactions, savepoints and session state against a
 * local server reached through LocalServer.connect. Most tests open a second connection, other,
 * which sees only what has been committed. query and execute are package-level helpers: query
 * returns the first column of the first row, and execute runs each text in turn on one Statement.
 * rows renders table job10_t as its sorted values. Each test that uses rows drops and recreates
 * the table first, so the tests do not depend on their order.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Job 10: transactions, savepoints and the connection's state.
 */
public class TransactionTest
{
    /**
     * Reads only the first row's first column and ignores any further rows. An empty result fails
     * the assertion instead of returning null.
     */
    static String query(Connection connection, String sql) throws SQLException
    {
        try (Statement statement = connection.createStatement(); ResultSet rows = statement.executeQuery(sql))
        {
            assertTrue(rows.next());
            return rows.getString(1);
        }
    }

    /**
     * One Statement runs every text in order. A failing text throws at once, and the texts after
     * it are not run.
     */
    static void execute(Connection connection, String... sql) throws SQLException
    {
        try (Statement statement = connection.createStatement())
        {
            for (String text : sql)
            {
                statement.execute(text);
            }
        }
    }

    private static String rows(Connection connection) throws SQLException
    {
        // coalesce turns the null aggregate of an empty table into "", so no rows reads as "". For
        // example, rows 2, 5 and 6 read as "2,5,6".
        return query(connection, "select coalesce(string_agg(i::text, ',' order by i), '') from job10_t");
    }

    @Test
    public void commitsRollsBackAndUsesSavepoints() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Connection other = LocalServer.connect())
        {
            execute(connection, "drop table if exists job10_t", "create table job10_t (i int)");
            connection.setAutoCommit(false);
            assertFalse(connection.getAutoCommit());
            execute(connection, "insert into job10_t values (1)");
            // The insert is not yet committed, so other sees an empty table.
            assertEquals("", rows(other));
            connection.rollback();
            execute(connection, "insert into job10_t values (2)");
            Savepoint unnamed = connection.setSavepoint();
            execute(connection, "insert into job10_t values (3)");
            Savepoint named = connection.setSavepoint("job10_sp");
            execute(connection, "insert into job10_t values (4)");
            // Undoes only the insert of 4, which came after the named savepoint, leaving 2 and 3.
            connection.rollback(named);
            assertEquals("2,3", rows(connection));
            // Rolling back to the earlier savepoint also undoes 3. Only 2 is committed, so other
            // sees "2".
            connection.rollback(unnamed);
            connection.commit();
            assertEquals("2", rows(other));
            execute(connection, "insert into job10_t values (5)");
            // Turning auto-commit back on commits the open transaction that holds 5. The later 6
            // then commits by itself, so other sees 2, 5 and 6.
            connection.setAutoCommit(true);
            execute(connection, "insert into job10_t values (6)");
            assertEquals("2,5,6", rows(other));
        }
    }

    /**
     * Savepoints end with their transaction; a failed statement is undone by rolling back to one;
     * a COMMIT that fails when auto-commit is turned on leaves it off, the client and the server
     * both in a transaction.
     */
    @Test
    public void savepointsAndFailedCommits() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Connection other = LocalServer.connect())
        {
            // The unique check is deferred to commit, so a duplicate insert succeeds at once and
            // fails only when committing, as the last part of the test needs.
            execute(connection, "drop table if exists job10_t",
                "create table job10_t (i int unique deferrable initially deferred)");
            // In auto-commit mode there is no transaction, so both a savepoint and a commit are
            // refused.
            assertThrows(SQLException.class, connection::setSavepoint);
            assertThrows(SQLException.class, connection::commit);
            connection.setAutoCommit(false);
            Savepoint early = connection.setSavepoint();
            // The rollback ends the transaction, and the savepoint made in it ends with it.
            connection.rollback();
            assertThrows(SQLException.class, () -> connection.rollback(early));
            execute(connection, "insert into job10_t values (1)");
            Savepoint savepoint = connection.setSavepoint("job10_sp");
            // Division by zero (22012) puts the transaction into an aborted state. The next
            // statement then fails with 25P02 until a rollback.
            assertEquals("22012", assertThrows(SQLException.class, () -> query(connection, "select 1/0")).getSQLState());
            assertEquals("25P02", assertThrows(SQLException.class, () -> rows(connection)).getSQLState());
            // Rolling back to the savepoint clears the aborted state and keeps the insert of 1
            // made before it.
            connection.rollback(savepoint);
            assertEquals("1", rows(connection));
            connection.releaseSavepoint(savepoint);
            // A released savepoint no longer exists, so it cannot be rolled back to.
            assertThrows(SQLException.class, () -> connection.rollback(savepoint));

            execute(connection, "insert into job10_t values (1)");
            // The second 1 was accepted because the check is deferred. The commit implied by
            // setAutoCommit(true) then fails with unique violation 23505.
            assertEquals("23505", assertThrows(SQLException.class, () -> connection.setAutoCommit(true)).getSQLState());
            // After the failed commit, auto-commit stays off and the transaction is still open, so
            // the insert of 7 joins it uncommitted.
            assertFalse(connection.getAutoCommit());
            execute(connection, "insert into job10_t values (7)");
            assertEquals("", rows(other));
            connection.rollback();
            // The rollback discards 1, 1 and 7 together. None of them was ever committed, so other
            // still sees nothing.
            assertEquals("", rows(other));
        }
    }

    @Test
    public void isolationReadOnlyCatalogSchemaAndClientInfo() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            // Read committed is the starting isolation.
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, connection.getTransactionIsolation());
            connection.setTransactionIsolation(Connection.TRANSACTION_SERIALIZABLE);
            assertEquals(Connection.TRANSACTION_SERIALIZABLE, connection.getTransactionIsolation());
            assertEquals("serializable", query(connection, "show transaction_isolation"));
            // 3 matches none of the JDBC isolation constants (1, 2, 4 and 8), so it is refused.
            assertThrows(SQLException.class, () -> connection.setTransactionIsolation(3));

            connection.setReadOnly(true);
            assertTrue(connection.isReadOnly());
            // 25006: a write inside a read-only transaction.
            assertEquals("25006", assertThrows(SQLException.class,
                () -> execute(connection, "create temp table job10_ro (i int)")).getSQLState());
            connection.setReadOnly(false);
            assertEquals("off", query(connection, "show transaction_read_only"));

            // The catalog cannot be switched: setCatalog does not fail, and getCatalog still
            // reports the connection's database "test".
            connection.setCatalog("other");
            assertEquals("test", connection.getCatalog());
            execute(connection, "create schema if not exists job10_s");
            connection.setSchema("job10_s");
            assertEquals("job10_s", connection.getSchema());
            assertEquals("job10_s", query(connection, "select current_schema()"));
            // setSchema does not fail for a schema that does not exist; getSchema then yields
            // null.
            connection.setSchema("job10_no_such_schema");
            assertNull(connection.getSchema());

            connection.setClientInfo("ApplicationName", "job10 app");
            assertEquals("job10 app", connection.getClientInfo("ApplicationName"));
            assertEquals("job10 app", query(connection, "show application_name"));
            Properties info = new Properties();
            info.setProperty("ClientUser", "job10_user");
            // Setting a Properties replaces all client info, so ApplicationName, absent from it,
            // reads back as "".
            connection.setClientInfo(info);
            assertEquals("", connection.getClientInfo().getProperty("ApplicationName"));
            assertEquals("job10_user", connection.getClientInfo("ClientUser"));
            // An unknown name throws SQLClientInfoException, and its failed-properties map names
            // it.
            SQLClientInfoException unknown = assertThrows(SQLClientInfoException.class,
                () -> connection.setClientInfo("NoSuchName", "x"));
            assertTrue(unknown.getFailedProperties().containsKey("NoSuchName"));
        }
        Properties settings = new Properties();
        settings.setProperty("ReadOnly", "true");
        // The ReadOnly setting makes the connection read-only from the start, on the client and in
        // the server session.
        try (Connection connection = LocalServer.connect(settings))
        {
            assertTrue(connection.isReadOnly());
            assertEquals("on", query(connection, "show transaction_read_only"));
        }
    }

    /**
     * isValid asks the server unless DisableIsValidQuery is set: then it does not wait behind a
     * running query.
     */
    @Test
    public void isValid() throws Exception
    {
        try (Connection connection = LocalServer.connect(); Connection other = LocalServer.connect())
        {
            assertTrue(connection.isValid(5));
            // A negative timeout is refused by the JDBC contract rather than treated as no
            // timeout.
            assertThrows(SQLException.class, () -> connection.isValid(-1));
            // The inner query gets connection's backend process id, and other then ends that
            // backend, so the next isValid must fail.
            query(other, "select pg_terminate_backend(" + query(connection, "select pg_backend_pid()") + ")");
            assertFalse(connection.isValid(5));
            // A closed connection reports not valid instead of throwing.
            other.close();
            assertFalse(other.isValid(5));
        }
        // Runs once with the server check on and once with it off.
        for (boolean disabled : new boolean[] {false, true})
        {
            Properties settings = new Properties();
            settings.setProperty("DisableIsValidQuery", String.valueOf(disabled));
            try (Connection connection = LocalServer.connect(settings))
            {
                // Keeps the connection busy for one second in another thread. The checked
                // exception is wrapped because Runnable cannot throw it.
                Thread sleeper = new Thread(() ->
                {
                    try
                    {
                        query(connection, "select pg_sleep(1)");
                    }
                    catch (SQLException e)
                    {
                        throw new RuntimeException(e);
                    }
                });
                sleeper.start();
                // A 200 ms head start lets the sleep begin before isValid runs.
                Thread.sleep(200);
                long start = System.nanoTime();
                assertTrue(connection.isValid(5));
                // With the query, isValid waits behind the sleep for about 800 ms more. Without
                // it, isValid returns at once, so 400 ms separates the two cases.
                assertEquals(disabled, (System.nanoTime() - start) / 1000000 < 400);
                // Joined before the try closes the connection the thread is still using.
                sleeper.join();
            }
        }
    }

    /**
     * The notices of the connection's own commands (a deferred trigger at COMMIT) are its warnings.
     */
    @Test
    public void warnings() throws Exception
    {
        try (Connection connection = LocalServer.connect())
        {
            // A deferred constraint trigger runs its notice only at commit, so the warning comes
            // from COMMIT and not from the insert.
            execute(connection, "drop table if exists job10_t", "create table job10_t (i int)",
                "create or replace function job10_f() returns trigger language plpgsql as "
                    + "$$begin raise notice 'job10 committed'; return null; end$$",
                "create constraint trigger job10_g after insert on job10_t deferrable initially deferred "
                    + "for each row execute function job10_f()");
            // A fresh connection has no warnings, even after the DDL above.
            assertNull(connection.getWarnings());
            connection.setAutoCommit(false);
            execute(connection, "insert into job10_t values (1)");
            connection.commit();
            // The notice raised during commit is kept as the connection's warning until it is
            // cleared.
            assertTrue(connection.getWarnings().getMessage().contains("job10 committed"));
            connection.clearWarnings();
            assertNull(connection.getWarnings());
        }
    }
}
