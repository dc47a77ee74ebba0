package com.amazon.dsi.exceptions;

/**
 * The exception used for errors with default parameters.
 */
public class DefaultParamException extends UtilsException
{
	/**
	 * Carries no message or cause; the type alone tells callers what went wrong.
	 */
	private static final long serialVersionUID = 928569259816252393L;

	public DefaultParamException()
	{
		super();
	}

}
