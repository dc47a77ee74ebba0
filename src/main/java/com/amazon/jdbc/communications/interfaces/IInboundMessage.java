package com.amazon.jdbc.communications.interfaces;

/**
 * This will represent any message that will be received from a server
 *
 */
public interface IInboundMessage {
}
