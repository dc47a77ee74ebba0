package com.amazon.dsi.exceptions;

/**
 * The exception used when a value has an incorrect type.
 */
public final class IncorrectTypeException extends UtilsException
{
	/**
	 * Carries no message or cause; only the type is reported.
	 */
	private static final long serialVersionUID = -6464034280161453799L;

	public IncorrectTypeException()
	{
		super();
	}
}
