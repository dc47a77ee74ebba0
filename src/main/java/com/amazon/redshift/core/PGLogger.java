package com.amazon.redshift.core;

import com.amazon.dsi.core.impl.DSILogger;
import com.amazon.support.LogLevel;
import com.amazon.support.SettingReader;

import java.io.PrintWriter;
import java.sql.DriverManager;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger.
 *
 */
public class PGLogger extends DSILogger implements IPGLogger
{
    private PrintWriter m_externalLogWriter = null;

    private LogLevel m_externallevel = LogLevel.OFF;

    private int m_connectionId = -1;
    
    /**
     * Creates a logger for the given connection.
     *
     * @param prefix     The prefix to use when logging messages
     * @param connectionId    The connection id.
     */
    public PGLogger(final String prefix, final int connectionId)
    {
        // The logger name is the prefix with the id appended, for example "Conn" and 5 give
        // "Conn5".
        super(prefix + connectionId);

        // Read the external log level setting.
        m_externallevel = getExternalLogLevel(SettingReader.readSetting("DriverLogLevel"));

        // The writer is captured once at construction, so a later DriverManager.setLogWriter does
        // not affect this logger.
        m_externalLogWriter = DriverManager.getLogWriter();

        m_connectionId = connectionId;
    }

    @Override
    public LogLevel getExternalLogLevel()
    {
        return m_externallevel;
    }

    @Override
    public boolean isExternalLoggerEnabled()
    {
        return m_externallevel != LogLevel.OFF;
    }

    @Override
    public void logDebugExternal(final String message)
    {
        logMessage(LogLevel.DEBUG, message);
    }

    @Override
    public void logInfoExternal(final String message)
    {
        logMessage(LogLevel.INFO, message);
    }

    @Override
    public void setExternalLogLevel(LogLevel logLevel)
    {
        m_externallevel = logLevel;
    }

    private String formatLogLine(LogLevel level, String message)
    {
        String formattedLogLine = null;

        // With no writer there is nothing to format, so null is returned and logMessage prints
        // nothing.
        if (null == m_externalLogWriter)
            return formattedLogLine;

        if (isInExternalLevel(level))
        {
            // Print the timestamp, connection, and message.  
            StringBuffer logLine = new StringBuffer();

            FieldPosition pos = new FieldPosition(0);

            // Timestamp. A new SimpleDateFormat per call, since it is not thread-safe.
            SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss.SSS");

            Date currentTime = new Date();
            // Formatting into logLine appends the timestamp; a line looks like "12:03:04.567 (5)
            // message".
            dateFormatter.format(currentTime, logLine, pos);

            // Connection
            logLine.append(" (");
            logLine.append(m_connectionId);
            logLine.append(") ");

            // Message.
            logLine.append(message);

            // New line.
            logLine.append("\n");

            // Build the log line.
            formattedLogLine = logLine.toString();
        }

        return formattedLogLine;
    }

    private boolean isInExternalLevel(LogLevel level)
    {
        // This relies on LogLevel ordinal order: a message is kept when its ordinal is at or below
        // the configured level's.
        return level.ordinal() <= m_externallevel.ordinal();
    }

    private void logMessage(LogLevel level, String message)
    {
        String formattedMessage = formatLogLine(level, message);

        if (null != m_externalLogWriter && null != formattedMessage)
        {
            m_externalLogWriter.print(formattedMessage);
            // Flushing after every line makes output appear at once, at the cost of one flush per
            // message.
            m_externalLogWriter.flush();
        }
    }

    private LogLevel getExternalLogLevel(String logLevelSetting)
    {
        LogLevel logLevel = LogLevel.OFF;

        // Get user setting for external log.
        try
        {
            // A null or non-numeric setting throws NumberFormatException and leaves logging OFF; 0
            // or a negative value also stays OFF.
            int parsedLevel = Integer.parseInt(logLevelSetting);
            // Any value of 2 or more maps to DEBUG, so 5 and 2 behave the same.
            if (2 <= parsedLevel)
            {
                logLevel = LogLevel.DEBUG;
            }
            else if (1 == parsedLevel)
            {
                logLevel = LogLevel.INFO;
            }
        }
        catch (NumberFormatException nfe)
        {
            // This is thrown during connection time, but at that point we
            // don't know if external log is enabled, or if so with which
            // log level.  So ignore but turn off external logging.
        }

        return logLevel;
    }
}
