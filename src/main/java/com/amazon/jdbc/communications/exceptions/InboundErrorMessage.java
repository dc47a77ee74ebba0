/*
 * Wraps an error as an inbound message: the class extends ErrorException and implements
 * IInboundMessage, so a failure can travel through the same pipeline as received data. Every
 * constructor passes its arguments, in the same order, to the ErrorException constructor with the
 * same signature and keeps no state of its own. The socket reader thread in this package builds
 * one with the DiagState, severity and message key form when it closes. That queues a
 * communication link failure keyed by CONNECTION_CLOSED, so whoever drains the pipeline sees the
 * link has gone down.
 */
package com.amazon.jdbc.communications.exceptions;

import com.amazon.jdbc.communications.interfaces.IInboundMessage;
import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

/**
 * Exception to carry messages to the pipeline
 *
 */
public class InboundErrorMessage extends ErrorException
    implements IInboundMessage {

    /**
     * For Serialization.
     */
    private static final long serialVersionUID = 6434394124680568539L;

    /**
     * The first four constructors identify the error by DiagState, severity and message key, plus
     * an explicit log component id and message number. They differ only in whether string
     * parameters and a cause are supplied.
     */
    public InboundErrorMessage(DiagState state, int severity, String messageKey,
        final int logComponentId, final int messageNumber, Throwable cause) {
        super(state, severity, messageKey, logComponentId, messageNumber, cause);
    }

    public InboundErrorMessage(DiagState state, int severity, String messageKey,
        final int logComponentId, final int messageNumber) {
        super(state, severity, messageKey, logComponentId, messageNumber);
    }

    public InboundErrorMessage(DiagState state, int severity, String messageKey,
        String[] parameters, final int logComponentId,
        final int messageNumber, Throwable cause) {
        super(state, severity, messageKey, parameters, logComponentId, 
            messageNumber, cause);
    }

    public InboundErrorMessage(DiagState state, int severity, String messageKey,
        String[] parameters, final int logComponentId,
        final int messageNumber) {
        super(state, severity, messageKey, parameters, logComponentId,
            messageNumber);
    }

    /**
     * These four leave out the log component id and message number, so those are left to
     * ErrorException. The reader thread's close path uses the last form, with severity 1 and no
     * cause.
     */
    public InboundErrorMessage(DiagState state, int severity, String messageKey,
        String[] parameters, Throwable cause) {
        super(state, severity, messageKey, parameters, cause);
    }

    public InboundErrorMessage(DiagState state, int severity, String messageKey,
        String[] parameters) {
        super(state, severity, messageKey, parameters);
    }

    public InboundErrorMessage(DiagState state, int severity, String messageKey,
        Throwable cause) {
        super(state, severity, messageKey, cause);
    }

    public InboundErrorMessage(DiagState state, int severity, String messageKey) {
        super(state, severity, messageKey);
    }

    /**
     * This group takes a ready message text and a numeric error code in place of a severity and
     * message key, again with an optional log component id, message number and cause.
     */
    public InboundErrorMessage(DiagState state, String message,
        int errorCode, final int logComponentId,
        final int messageNumber, Throwable cause) {
        super(state, message, errorCode, logComponentId,
            messageNumber, cause);
    }

    public InboundErrorMessage(DiagState state, String message,
        int errorCode, final int logComponentId,
        final int messageNumber) {
        super(state, message, errorCode, logComponentId,
            messageNumber);
    }

    public InboundErrorMessage(DiagState state, String message,
        int errorCode, Throwable cause) {
        super(state, message, errorCode, cause);
    }

    public InboundErrorMessage(DiagState state, String message,
        int errorCode) {
        super(state, message, errorCode);
    }

    /**
     * From here on, a string component id takes the place of the DiagState. The severity and
     * message key variants mirror the first eight constructors one for one.
     */
    public InboundErrorMessage(String componentId, int severity,
        String messageKey, final int logComponentId,
        final int messageNumber, Throwable cause) {
        super(componentId, severity, messageKey, logComponentId, 
            messageNumber, cause);
    }

    public InboundErrorMessage(String componentId, int severity,
        String messageKey, final int logComponentId, final int messageNumber) {
        super(componentId, severity, messageKey, logComponentId, messageNumber);
    }

    public InboundErrorMessage(String componentId, int severity,
        String messageKey, String[] parameters, final int logComponentId,
        final int messageNumber, Throwable cause) {
        super(componentId, severity, messageKey, parameters, logComponentId, 
            messageNumber, cause);
    }

    public InboundErrorMessage(String componentId, int severity,
        String messageKey, String[] parameters, final int logComponentId,
        final int messageNumber) {
        super(componentId, severity, messageKey, parameters, logComponentId, 
            messageNumber);
    }
    
    public InboundErrorMessage(String componentId, int severity,
        String messageKey, String[] parameters, Throwable cause) {
        super(componentId, severity, messageKey, parameters, cause);
    }

    public InboundErrorMessage(String componentId, int severity,
        String messageKey, String[] parameters) {
        super(componentId, severity, messageKey, parameters);
    }

    public InboundErrorMessage(String componentId, int severity,
        String messageKey, Throwable cause) {
        super(componentId, severity, messageKey, cause);
    }

    public InboundErrorMessage(String componentId, int severity,
        String messageKey) {
        super(componentId, severity, messageKey);
    }

    /**
     * The last four pair the component id with a message text and an error code, matching the
     * DiagState, message and error code group above.
     */
    public InboundErrorMessage(String componentId, String message,
        int errorCode, final int logComponentId,
        final int messageNumber, Throwable cause) {
        super(componentId, message, errorCode, logComponentId,
            messageNumber, cause);
    }

    public InboundErrorMessage(String componentId, String message,
        int errorCode, final int logComponentId, final int messageNumber) {
        super(componentId, message, errorCode, logComponentId, messageNumber);
    }

    public InboundErrorMessage(String componentId, String message,
        int errorCode, Throwable cause) {
        super(componentId, message, errorCode, cause);
    }

    public InboundErrorMessage(String componentId, String message,
        int errorCode) {
        super(componentId, message, errorCode);
    }

}
