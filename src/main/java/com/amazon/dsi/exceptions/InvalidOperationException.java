package com.amazon.dsi.exceptions;

/**
 * The exception used to indicate an operation was not allowed.
 */
public final class InvalidOperationException extends DSIRuntimeException
{
	/**
	 * Adds no state; the type alone signals the disallowed operation.
	 */
	private static final long serialVersionUID = 2472239494035249180L;
	
}
