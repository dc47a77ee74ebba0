/*
 * Tests PGJDBC42DataSource: plain connections configured by URL or by server, port and database,
 * and pooled connections whose handles share one physical session. dataSource() builds the common
 * URL-based source, and query and execute come from TransactionTest. The pooled test appends every
 * listener callback to one list, so it checks both which connection and statement events fire and
 * in what order. It then takes further handles from the same pooled connection to show what a
 * closed handle leaves behind.
 */
package com.amazon.redshift;

import static com.amazon.redshift.TransactionTest.execute;
import static com.amazon.redshift.TransactionTest.query;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.redshift.core.jdbc42.PGJDBC42DataSource;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

import org.junit.jupiter.api.Test;

/**
 * Job 2: connections of PGJDBC42DataSource, plain and pooled.
 */
public class DataSourceTest
{
    /**
     * Returns a new source on each call, with LocalServer.URL, user postgres and an empty
     * password, so a test may change one without affecting the others.
     */
    private static PGJDBC42DataSource dataSource()
    {
        PGJDBC42DataSource dataSource = new PGJDBC42DataSource();
        dataSource.setURL(LocalServer.URL);
        dataSource.setUserID("postgres");
        dataSource.setPassword("");
        return dataSource;
    }

    @Test
    public void connectsFromUrlOrServerPortAndDatabase() throws Exception
    {
        try (Connection connection = dataSource().getConnection())
        {
            // current_database and current_user joined by a space confirm both the database named
            // in the URL and the logged-in user in one query.
            assertEquals("test postgres", query(connection, "select current_database() || ' ' || current_user"));
        }
        // This source has no URL, only server name, port and database set one by one.
        PGJDBC42DataSource dataSource = new PGJDBC42DataSource();
        dataSource.setServerName("127.0.0.1");
        dataSource.setPortNumber(6432);
        dataSource.setDatabaseName("test");
        dataSource.setUserID("md5_user");
        dataSource.setPassword("md5_pw");
        try (Connection connection = dataSource.getConnection())
        {
            assertEquals("md5_user", query(connection, "select current_user"));
        }
        // The user and password given to getConnection are used in place of the stored md5_user
        // credentials.
        try (Connection connection = dataSource.getConnection("clear_user", "clear_pw"))
        {
            assertEquals("clear_user", query(connection, "select current_user"));
        }
        // A wrong stored password must fail with the server's message.
        dataSource.setPassword("wrong");
        assertTrue(assertThrows(SQLException.class, dataSource::getConnection).getMessage()
            .contains("password authentication failed"));
        // With neither a URL nor a server name set, connecting must fail.
        dataSource.setServerName(null);
        assertThrows(SQLException.class, dataSource::getConnection);
        PGJDBC42DataSource other = dataSource();
        // A URL with another sub-protocol is refused, while the jdbc:postgresql prefix on the same
        // source connects.
        other.setURL("jdbc:mysql://127.0.0.1:6432/test");
        assertThrows(SQLException.class, other::getConnection);
        other.setURL("jdbc:postgresql://127.0.0.1:6432/test");
        other.getConnection().close();
    }

    /**
     * Closing a handle closes its statements, rolls back its transaction and hands the physical
     * connection back, once, telling the listeners; a closed handle refuses every call.
     */
    @Test
    public void pooledHandlesGiveTheConnectionBack() throws Exception
    {
        PooledConnection pooled = dataSource().getPooledConnection();
        List<String> events = new ArrayList<>();
        // Both listeners append to the same list, so the assertions below check event order as
        // well as count.
        pooled.addConnectionEventListener(new ConnectionEventListener()
        {
            @Override
            public void connectionClosed(ConnectionEvent event)
            {
                events.add("closed");
            }

            @Override
            public void connectionErrorOccurred(ConnectionEvent event)
            {
                events.add("error");
            }
        });
        pooled.addStatementEventListener(new StatementEventListener()
        {
            @Override
            public void statementClosed(StatementEvent event)
            {
                events.add("statement closed");
            }

            @Override
            public void statementErrorOccurred(StatementEvent event)
            {
                events.add("statement error");
            }
        });
        Connection handle = pooled.getConnection();
        execute(handle, "drop table if exists job2_t", "create table job2_t (i int)");
        String session = query(handle, "select pg_backend_pid()");
        // Closing a statement explicitly fires statementClosed once, before any connection event.
        handle.prepareStatement("select 1").close();
        assertEquals(List.of("statement closed"), events);
        Statement statement = handle.createStatement();
        PreparedStatement prepared = handle.prepareStatement("select 1");
        // A statement reports the handle, not the physical connection underneath, as its
        // connection.
        assertSame(handle, prepared.getConnection());
        // Opens a transaction with an uncommitted insert, so the next handle can show that closing
        // rolled it back.
        handle.setAutoCommit(false);
        statement.execute("insert into job2_t values (1)");
        handle.close();
        handle.close();
        // The second close adds no event, and the statements closed along with the handle fire no
        // statementClosed, so only one connectionClosed is added.
        assertEquals(List.of("statement closed", "closed"), events);
        assertTrue(statement.isClosed() && prepared.isClosed() && handle.isClosed());
        assertFalse(handle.isValid(1));
        // 08003 is the standard SQLState for a connection that does not exist; the calls that
        // follow must also throw on the closed handle.
        assertEquals("08003", assertThrows(SQLException.class, handle::createStatement).getSQLState());
        assertThrows(SQLException.class, () -> handle.prepareStatement("select 1"));
        assertThrows(SQLException.class, () -> handle.setAutoCommit(true));

        Connection next = pooled.getConnection();
        assertNotSame(handle, next);
        // The same backend process id shows that the new handle wraps the same physical session.
        // Its autocommit is back on, and the insert from the closed handle was rolled back, so the
        // count is 0.
        assertEquals(session, query(next, "select pg_backend_pid()"));
        assertTrue(next.getAutoCommit());
        assertEquals("0", query(next, "select count(*) from job2_t"));
        // Asking for a new handle while next is still open closes next; closing the pooled
        // connection then closes last and refuses any further handle.
        Connection last = pooled.getConnection();
        assertTrue(next.isClosed());
        pooled.close();
        assertTrue(last.isClosed());
        assertThrows(SQLException.class, pooled::getConnection);
    }
}
