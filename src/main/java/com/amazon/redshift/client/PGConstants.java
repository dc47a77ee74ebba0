package com.amazon.redshift.client;

/**
 * Constants shared by the protocol messages.
 */
public interface PGConstants
{
    /** Ends a string or a list of fields on the wire. */
    byte TERMINATOR = 0;
}
