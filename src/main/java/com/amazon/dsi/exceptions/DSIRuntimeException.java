package com.amazon.dsi.exceptions;

/**
 * Base class of the DSI layer's unchecked exceptions.
 */
public class DSIRuntimeException extends RuntimeException
{
	/**
	 * Adds no state of its own; subclasses supply their own message handling.
	 */
	private static final long serialVersionUID = 5553666184193346206L;
	
}
