package com.amazon.jdbc.communications.interfaces;

import com.amazon.support.exceptions.ErrorException;

/**
 * Interface for listening to socket close events.
 *
 */

public interface SocketCloseListener {

    /**
     * The socket has been closed.
     *
     * @param exception exception that occurred when closing the socket channel.
     */
    void socketClosed(ErrorException exception);
}
