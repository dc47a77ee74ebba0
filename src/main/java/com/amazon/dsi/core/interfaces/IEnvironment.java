package com.amazon.dsi.core.interfaces;

import com.amazon.support.ILogger;
import com.amazon.support.IMessageSource;
import com.amazon.support.exceptions.ErrorException;

/**
 * The environment of a driver: it makes the connections.
 */
public interface IEnvironment
{
    IConnection createConnection() throws ErrorException;

    /**
     * Closes the environment that createConnection works from.
     */
    void close();

    /**
     * DSIEnvironment returns its driver's log here.
     */
    ILogger getLog();

    IMessageSource getMessageSource();
}
