package com.amazon.redshift.core;

import com.amazon.redshift.client.interfaces.Notification;

import java.util.List;

/**
 * A connection that keeps the notifications (NOTIFY) the server sent it.
 */
public interface NotifiedConnection
{
    List<Notification> getNotifications();

    /**
     * Drops the notifications that getNotifications returns.
     */
    void clearNotifications();
}
