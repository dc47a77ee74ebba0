package com.amazon.jdbc.communications.interfaces;

/**
 * SocketCloseObservable is an interface that marks a class having SocketClose
 * Events that other classes can listen to.
 *
 */

public interface SocketCloseObservable {

    /**
     * Adds a socket close listener.
     *
     * @param listener the SocketCloseListener interface.
     */
    void addSocketCloseListener(SocketCloseListener listener);

    /**
     * Removes the socket close listener.
     *
     * @param listener the SocketCloseListener interface.
     */
    void removeSocketCloseListener(SocketCloseListener listener);
}
