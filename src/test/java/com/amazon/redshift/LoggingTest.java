package com.amazon.redshift;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazon.jdbc.communications.InboundMessagesThread;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 15: the log level and log path settings.
 */
public class LoggingTest
{
    @TempDir
    Path m_folder;

    /**
     * Connects with the settings and the log path, runs a query and closes.
     *
     * @return The driver's log and the connection's, null for a log with no file.
     */
    private static String[] run(Path folder, String... settings) throws Exception
    {
        Properties props = new Properties();
        props.setProperty("LogPath", folder.toString());
        for (int i = 0; i < settings.length; i += 2)
        {
            props.setProperty(settings[i], settings[i + 1]);
        }
        // Threads alive before connecting are left out, so only this connection's reader thread is
        // waited for.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        try (Connection connection = LocalServer.connect(props); Statement statement = connection.createStatement())
        {
            statement.execute("select 'job15'");
        }
        // The connection's reader thread logs its end: wait for it, so that no line comes after the test.
        for (Thread thread : Thread.getAllStackTraces().keySet())
        {
            if (thread instanceof InboundMessagesThread && !before.contains(thread))
            {
                // At most 5 s each: a reader thread still running after that lets the test go on.
                thread.join(5000);
            }
        }
        return new String[] {read(folder, "_driver.log"), read(folder, "JDBC_connection_")};
    }

    private static String read(Path folder, String namePart) throws Exception
    {
        // A log that never wrote leaves its folder uncreated; that gives null, not an error from
        // Files.list.
        if (!Files.isDirectory(folder))
        {
            return null;
        }
        try (Stream<Path> files = Files.list(folder))
        {
            // The first file whose name holds the part; which one wins when several match is left
            // to the Files.list order.
            Path file = files.filter(f -> f.getFileName().toString().contains(namePart)).findFirst().orElse(null);
            return (null == file) ? null : Files.readString(file);
        }
    }

    /** The driver's log is shared: turn it off for the tests that follow. */
    @AfterEach
    void turnOff() throws Exception
    {
        // A connection at OFF, in a folder of its own, so the shared driver log stops writing into
        // this test's folders.
        run(m_folder.resolve("off"), "LogLevel", "OFF");
    }

    @Test
    public void writesTheDriversAndTheConnectionsLog() throws Exception
    {
        // Not TRACE: a finalizer traces the end of the reader thread whenever it runs.
        String[] logs = run(m_folder.resolve("debug"), "LogLevel", "DEBUG");
        assertTrue(logs[0].contains("Connected to 127.0.0.1:6432"), logs[0]);
        assertTrue(logs[1].contains("select 'job15'"), logs[1]);
        // The level 0 counts as off: no file, not even the folder, is created.
        run(m_folder.resolve("off"), "LogLevel", "0");
        assertFalse(Files.exists(m_folder.resolve("off")));
    }

    @Test
    public void levelSettingsAsRenamed() throws Exception
    {
        // DSILogLevel is renamed LogLevel; INFO keeps the debug and trace lines out.
        String[] logs = run(m_folder.resolve("dsi"), "DSILogLevel", "INFO");
        assertNotNull(logs[0]);
        assertTrue(logs[1].contains(" INFO "), logs[1]);
        assertFalse(logs[1].contains(" DEBUG ") || logs[1].contains(" TRACE "), logs[1]);

        // DriverLogLevel 2 writes the protocol to the DriverManager log writer.
        StringWriter protocol = new StringWriter();
        DriverManager.setLogWriter(new PrintWriter(protocol));
        try
        {
            run(m_folder.resolve("protocol"), "DriverLogLevel", "2");
        }
        finally
        {
            // In finally: the DriverManager log writer is global and would catch the output of
            // every later test.
            DriverManager.setLogWriter(null);
        }
        assertTrue(protocol.toString().contains("=>FE"), protocol.toString());
    }
}
