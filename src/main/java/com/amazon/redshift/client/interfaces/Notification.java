package com.amazon.redshift.client.interfaces;

/**
 * This interface defines the methods required to be implemented by Notifications interface.
 */
public interface Notification
{
     /**
     * Returns name of the notification.
     * @return name of the notification
     */
    public String getName();

    /**
     * Returns backend pid of the notification
     * @return backend pid of the notification
     */
    public int getProcessId();

    /**
     * Returns additional information from the notifying process.
     * 
     * @return additional information from the notifying process
     */
    public String getPayload();
}
