package com.amazon.dsi.core.impl;

import com.amazon.dsi.utilities.DSIPropertyKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogLevel;
import com.amazon.support.SettingReader;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.time.LocalDateTime;

/**
 * A log written to the file "name.log" in the log path (the working folder when no path is set).
 * The level and path start from the LogLevel and LogPath settings (see SettingReader); the level
 * is OFF without them, and no file is made until a message is written.
 */
public class DSILogger implements ILogger
{
    private final String m_name;

    /**
     * Volatile so that a level or path set on one thread is seen by log calls on other threads
     * without a lock.
     */
    private volatile LogLevel m_level;

    private volatile String m_path;

    public DSILogger(String name)
    {
        m_name = name;
        m_level = toLogLevel(SettingReader.readSetting(DSIPropertyKey.LOG_LEVEL));
        m_path = SettingReader.readSetting(DSIPropertyKey.LOG_PATH);
    }

    /**
     * Reads a log level setting: a LogLevel name, in any case, or its number from 0 (OFF) to 6
     * (TRACE).
     *
     * @return OFF when the setting is null or names no level.
     */
    public static LogLevel toLogLevel(String setting)
    {
        if (null != setting)
        {
            String value = setting.trim();
            for (LogLevel level : LogLevel.values())
            {
                // A level matches by name in any case or by its ordinal written exactly, so "06"
                // matches nothing and gives OFF.
                if (value.equalsIgnoreCase(level.name()) || value.equals(String.valueOf(level.ordinal())))
                {
                    return level;
                }
            }
        }
        return LogLevel.OFF;
    }

    @Override
    public boolean isEnabled()
    {
        return LogLevel.OFF != m_level;
    }

    @Override
    public LogLevel getLogLevel()
    {
        return m_level;
    }

    @Override
    public void setLogLevel(LogLevel level)
    {
        m_level = level;
    }

    /**
     * Sets the folder of the log file, made when the first message is written.
     */
    public void setLogPath(String path)
    {
        m_path = path;
    }

    /**
     * Appends one line: time, level, class.method and message. A failure to write is ignored so
     * that logging never stops the driver.
     */
    @Override
    public synchronized void log(LogLevel level, String className, String methodName, String message)
    {
        // Read once into a local, so the check and the use below see the same path even if
        // setLogPath runs meanwhile.
        String path = m_path;
        // A null parent makes File resolve the name against the working folder, and an empty path
        // is treated the same way.
        File file = new File((null == path || path.isEmpty()) ? null : path, m_name + ".log");
        // Missing folders are made first; if that fails, opening the writer fails too and the
        // message is dropped.
        file.getAbsoluteFile().getParentFile().mkdirs();
        // Opened in append mode and closed after each line, so every message reaches the file at
        // once.
        try (Writer writer = new FileWriter(file, true))
        {
            // %2$-7s pads the level to seven characters so that the messages line up.
            writer.write(String.format(
                "%1$tF %1$tT.%1$tL %2$-7s %3$s.%4$s: %5$s%n", LocalDateTime.now(), level, className, methodName, message));
        }
        catch (IOException e)
        {
            // The log cannot be written: the message is dropped.
        }
    }
}
