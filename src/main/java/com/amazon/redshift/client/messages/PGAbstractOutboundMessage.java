package com.amazon.redshift.client.messages;

import com.amazon.jdbc.communications.interfaces.AbstractOutboundMessage;
import com.amazon.redshift.client.PGConstants;

/**
 * This class is PGOutboundMessage implementation.
 */
public abstract class PGAbstractOutboundMessage extends AbstractOutboundMessage 
        implements PGConstants
{
}
