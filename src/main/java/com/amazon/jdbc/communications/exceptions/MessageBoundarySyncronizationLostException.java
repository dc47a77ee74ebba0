package com.amazon.jdbc.communications.exceptions;

/**
 * A local exception for cases, when the byte boundaries in a stream that
 * are treated as messages were ignored by either party. 
 */
public class MessageBoundarySyncronizationLostException extends Exception {

    /**
     * For Serialization.
     */
    private static final long serialVersionUID = -7640135871845527477L;

}
