/*
 * Tests the socketFactory and socketFactoryArg connection settings: the driver loads the named
 * class, builds it with or without its argument, and opens its socket through the no-argument
 * createSocket(). CountingFactory keeps static fields shared by all its instances and by both
 * tests: the number of sockets it has made and the last argument it was built with. The tests
 * compare the counter before and after connecting. The failing cases check the message for a class
 * that cannot be found, a class that is not a SocketFactory, a factory without a one-String
 * constructor, and a factory whose sockets have no channel.
 */
package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.Socket;
import java.nio.channels.SocketChannel;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.SocketFactory;

import org.junit.jupiter.api.Test;

/**
 * Job 16: a socket factory named in the connection settings.
 */
public class CustomNetworkHooksTest
{
    /** Counts its sockets; with the argument "plain" it makes sockets without a channel. */
    public static class CountingFactory extends SocketFactory
    {
        /**
         * Never reset, so tests read it before connecting and assert only on the difference.
         */
        static final AtomicInteger s_sockets = new AtomicInteger();

        /**
         * Set by every constructor call, to null by the no-argument one; volatile so a write is
         * seen by reads on other threads.
         */
        static volatile String s_arg;

        private final boolean m_plain;

        public CountingFactory()
        {
            // Passing null sets s_arg to null and leaves m_plain false.
            this(null);
        }

        public CountingFactory(String arg)
        {
            s_arg = arg;
            // Only the exact argument plain selects channel-less sockets; null or any other value
            // gives sockets that have a channel.
            m_plain = "plain".equals(arg);
        }

        @Override
        public Socket createSocket() throws java.io.IOException
        {
            s_sockets.incrementAndGet();
            // Both sockets are returned unconnected. SocketChannel.open().socket() has a non-null
            // getChannel(), while new Socket() has none, which is what the plain case relies on.
            return m_plain ? new Socket() : SocketChannel.open().socket();
        }

        /**
         * Only the no-argument createSocket() is expected to be used; these host and port
         * overloads throw, so any call to one fails the connection.
         */
        @Override
        public Socket createSocket(String host, int port)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress host, int port)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Puts the factory class name into the settings and adds the argument only when it is
     * non-null, then connects through LocalServer.connect(settings).
     */
    private static Connection connect(String factory, String arg) throws SQLException
    {
        Properties settings = new Properties();
        settings.setProperty("socketFactory", factory);
        if (null != arg)
        {
            settings.setProperty("socketFactoryArg", arg);
        }
        return LocalServer.connect(settings);
    }

    /**
     * Connecting, or closing the new connection, must throw an SQLException whose message contains
     * expected; the full message is echoed if not.
     */
    private static void assertRefused(String expected, String factory, String arg)
    {
        SQLException e = assertThrows(SQLException.class, () -> connect(factory, arg).close());
        assertTrue(e.getMessage().contains(expected), e.getMessage());
    }

    @Test
    public void connectsThroughTheNamedFactory() throws Exception
    {
        int before = CountingFactory.s_sockets.get();
        try (Connection connection = connect(CountingFactory.class.getName(), null);
             Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery("select 1"))
        {
            assertTrue(rows.next());
            assertEquals(1, rows.getInt(1));
        }
        // One connection made exactly one socket: if before was 5, the counter must now be 6.
        assertEquals(before + 1, CountingFactory.s_sockets.get());
        connect(CountingFactory.class.getName(), "with an argument").close();
        // This connection passed an argument, so the one-String constructor ran and recorded it in
        // s_arg.
        assertEquals("with an argument", CountingFactory.s_arg);
        assertEquals(before + 2, CountingFactory.s_sockets.get());
    }

    @Test
    public void aFactoryThatCannotBeUsed()
    {
        // The four refusals each give their own message: a class that does not exist, String which
        // is not a SocketFactory, SSLSocketFactory which has no constructor taking one String, and
        // channel-less sockets from the plain argument.
        assertRefused("Cannot load the socket factory class no.such.Factory: java.lang.ClassNotFoundException",
            "no.such.Factory", null);
        assertRefused("Cannot load the socket factory class java.lang.String: java.lang.ClassCastException",
            "java.lang.String", null);
        assertRefused("Cannot create the socket factory javax.net.ssl.SSLSocketFactory with argument x: "
            + "java.lang.NoSuchMethodException", "javax.net.ssl.SSLSocketFactory", "x");
        assertRefused("without a SocketChannel", CountingFactory.class.getName(), "plain");
    }
}
