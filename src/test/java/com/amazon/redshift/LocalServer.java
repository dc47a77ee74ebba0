package com.amazon.redshift;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * The warehouse stand-in the tests reach: PgBouncer (stubs/pgbouncer, started by .ci/run) in front of
 * the local PostgreSQL server.
 */
public final class LocalServer
{
    public static final String URL = "jdbc:redshift://127.0.0.1:6432/test";

    private LocalServer()
    {
    }

    public static Connection connect() throws SQLException
    {
        return connect(new Properties());
    }

    public static Connection connect(Properties settings) throws SQLException
    {
        // Only fills in what is missing, so a caller's user or password wins; the caller's
        // Properties object is changed.
        settings.putIfAbsent("user", "postgres");
        settings.putIfAbsent("password", "");
        return DriverManager.getConnection(URL, settings);
    }
}
