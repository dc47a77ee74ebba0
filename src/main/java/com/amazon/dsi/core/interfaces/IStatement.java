package com.amazon.dsi.core.interfaces;

import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.dataengine.interfaces.IDataEngine;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.exceptions.ErrorException;

/**
 * A statement of a connection: it makes the data engine that prepares and runs its queries.
 */
public interface IStatement
{
    IDataEngine createDataEngine() throws ErrorException;

    void close();

    IConnection getParentConnection();

    /**
     * @throws ErrorException When the key is not set.
     */
    Variant getProperty(int key) throws ErrorException;

    /**
     * @throws ErrorException When the value is refused for the key.
     */
    void setProperty(int key, Variant value) throws ErrorException;

    /**
     * DSIStatement keeps one listener; registering another replaces it.
     */
    void registerWarningListener(IWarningListener listener);

    IWarningListener getWarningListener();

    /**
     * DSIStatement returns its parent connection's log, looked up on each call.
     */
    ILogger getLog();
}
