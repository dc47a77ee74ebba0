package com.amazon.support;

/**
 * Log levels, from none to the most detailed: a logger writes the messages whose level is at or
 * below its own.
 */
public enum LogLevel
{
    /**
     * Keep this order: LogUtilities compares ordinals, so inserting or moving a constant changes
     * what is logged.
     */
    OFF,
    FATAL,
    ERROR,
    WARNING,
    INFO,
    DEBUG,
    TRACE
}
