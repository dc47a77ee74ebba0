package com.amazon.support;

/**
 * A log. LogUtilities checks the level before it formats and writes a message through it.
 */
public interface ILogger
{
    /**
     * @return True when the level is other than OFF.
     */
    boolean isEnabled();

    /**
     * LogUtilities reads this level's ordinal for every message, so it must not be null.
     */
    LogLevel getLogLevel();

    void setLogLevel(LogLevel level);

    /**
     * Writes one message, whatever the level of the log.
     */
    void log(LogLevel level, String className, String methodName, String message);
}
