package com.amazon.dsi.exceptions;

/**
 * The exception used when a numeric value will not fit in the target type.
 */
public class NumericOverflowException extends UtilsException
{
	/**
	 * Carries no message or cause; only the type is reported.
	 */
	private static final long serialVersionUID = 4692945649561080825L;

	public NumericOverflowException()
	{
		super();
	}

}
