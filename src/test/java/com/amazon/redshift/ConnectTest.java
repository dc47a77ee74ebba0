/*
 * Tests connecting to a local server through DriverManager: a query over a new connection, both
 * accepted URL prefixes, password logins given as arguments or as properties, and the error text
 * when a login, database or port is refused. Each test opens and closes its own connections, and
 * selectOne is the shared check that a connection works and reports which user the server logged
 * in.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/**
 * Job 1: connect and close through DriverManager.
 */
public class ConnectTest
{
    /**
     * Runs one query returning the constant 1 and current_user, checks that the first row holds 1
     * and returns the user name, so callers can assert who logged in. The statement and result set
     * close before it returns, even when an assertion fails.
     */
    private static String selectOne(Connection connection) throws SQLException
    {
        try (Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("select 1, current_user"))
        {
            // Fails the test if the query gives no row, before any column is read.
            assertTrue(rows.next());
            assertEquals(1, rows.getInt(1));
            return rows.getString(2);
        }
    }

    @Test
    public void connectsRunsAQueryAndCloses() throws Exception
    {
        Connection connection = LocalServer.connect();
        assertEquals("postgres", selectOne(connection));
        connection.close();
        // After close, the connection must report itself closed and refuse to create statements
        // with an SQLException.
        assertTrue(connection.isClosed());
        assertThrows(SQLException.class, connection::createStatement);
    }

    @Test
    public void acceptsBothSubProtocols() throws Exception
    {
        // The same host, port and database under the jdbc:redshift and jdbc:postgresql prefixes
        // must both log in as postgres with an empty password.
        for (String url : new String[] {"jdbc:redshift://127.0.0.1:6432/test", "jdbc:postgresql://127.0.0.1:6432/test"})
        {
            try (Connection connection = DriverManager.getConnection(url, "postgres", ""))
            {
                assertEquals("postgres", selectOne(connection));
            }
        }
        // The driver that handles the test URL must report a jdbc:mysql URL as not its own.
        assertFalse(DriverManager.getDriver(LocalServer.URL).acceptsURL("jdbc:mysql://127.0.0.1/test"));
    }

    @Test
    public void passwordLogins() throws Exception
    {
        try (Connection connection = DriverManager.getConnection(LocalServer.URL, "clear_user", "clear_pw"))
        {
            assertEquals("clear_user", selectOne(connection));
        }
        // The second login passes its credentials as the UID and PWD properties instead of as
        // arguments, and must still log in as md5_user.
        Properties settings = new Properties();
        settings.setProperty("UID", "md5_user");
        settings.setProperty("PWD", "md5_pw");
        try (Connection connection = DriverManager.getConnection(LocalServer.URL, settings))
        {
            assertEquals("md5_user", selectOne(connection));
        }
    }

    @Test
    public void refusedLoginsGiveTheirMessage()
    {
        // A wrong password and an unknown database must both carry the server's own error text in
        // the SQLException message, which is echoed if the check fails.
        SQLException wrongPassword = assertThrows(SQLException.class,
            () -> DriverManager.getConnection(LocalServer.URL, "md5_user", "nope"));
        assertTrue(wrongPassword.getMessage().contains("password authentication failed"), wrongPassword.getMessage());
        SQLException unknownDatabase = assertThrows(SQLException.class,
            () -> DriverManager.getConnection("jdbc:redshift://127.0.0.1:6432/no_such_db", "postgres", ""));
        assertTrue(unknownDatabase.getMessage().contains("does not exist"), unknownDatabase.getMessage());
        // Port 1 on the loopback address is expected to refuse the connection. The ten-second
        // preemptive timeout fails the test if connecting hangs instead, and the message must name
        // the host and port it tried.
        SQLException closedPort = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(
            SQLException.class, () -> DriverManager.getConnection("jdbc:redshift://127.0.0.1:1/test", "postgres", "")));
        assertTrue(closedPort.getMessage().contains("127.0.0.1:1"), closedPort.getMessage());
    }
}
