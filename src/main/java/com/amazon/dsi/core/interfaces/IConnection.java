package com.amazon.dsi.core.interfaces;

import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.support.ILogger;
import com.amazon.support.IMessageSource;
import com.amazon.support.IWarningListener;
import com.amazon.support.exceptions.ErrorException;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * A session with the data source, driven by the JDBC connection.
 */
public interface IConnection
{
    /**
     * Opens the session with the connection settings, named as the driver's property keys.
     */
    void connect(Properties settings) throws ErrorException;

    void disconnect() throws ErrorException;

    /**
     * @return False once the session is closed or lost.
     */
    boolean isAlive();

    IStatement createStatement() throws ErrorException;

    /**
     * Makes an SQL ARRAY value of the elements, as Connection.createArrayOf does.
     *
     * @param typeName The server's name of the element type.
     */
    IArray createArray(String typeName, Object[] elements) throws ErrorException;

    /**
     * DSIConnection returns the environment it was given at construction.
     */
    IEnvironment getParentEnvironment();

    /**
     * @throws ErrorException When the key is not set.
     */
    Variant getProperty(int key) throws ErrorException;

    /**
     * @throws ErrorException When the value is refused for the key.
     */
    void setProperty(int key, Variant value) throws ErrorException;

    void beginTransaction() throws ErrorException;

    void commit() throws ErrorException;

    void rollback() throws ErrorException;

    void createSavepoint(String savepointName) throws ErrorException;

    /**
     * Releases a savepoint made before with createSavepoint.
     */
    void releaseSavepoint(String savepointName) throws ErrorException;

    /**
     * Rolls back to a savepoint made before with createSavepoint.
     */
    void rollback(String savepointName) throws ErrorException;

    /**
     * @return The supported client info names with their values.
     */
    Map<String, String> getClientInfoProperties();

    /**
     * @throws ErrorException When the name is not a supported client info property.
     */
    void setClientInfoProperty(String name, String value) throws ErrorException;

    /**
     * DSIConnection keeps one listener; registering another replaces it.
     */
    void registerWarningListener(IWarningListener listener);

    IWarningListener getWarningListener();

    /**
     * The log that DSIStatement uses for statements of this connection.
     */
    ILogger getConnectionLog();

    Locale getLocale();

    void setLocale(Locale locale);

    IMessageSource getMessageSource();
}
