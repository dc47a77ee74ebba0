package com.amazon.dsi.exceptions;

/**
 * Base class of the checked utility exceptions.
 */
public abstract class UtilsException extends Exception
{
	/**
	 * A checked base whose subclasses carry no message, so callers catch on the type.
	 */
	private static final long serialVersionUID = 8611265128935804608L;

	public UtilsException()
	{
		super();
	}

}
