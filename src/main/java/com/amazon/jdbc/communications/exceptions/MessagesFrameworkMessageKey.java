/*
 * Keys for the socket timeout and connection failure errors that the reader thread raises.
 */
package com.amazon.jdbc.communications.exceptions;

public enum MessagesFrameworkMessageKey
{
    CONN_SOCKET_TIMEOUT,
    CONN_FAILURE,
}
