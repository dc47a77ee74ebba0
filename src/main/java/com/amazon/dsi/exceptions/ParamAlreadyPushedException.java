package com.amazon.dsi.exceptions;

/**
 * The exception used when a parameter is pushed more than once.
 */
public final class ParamAlreadyPushedException extends UtilsException
{
	/**
	 * Carries no message or cause; only the type signals the repeated push.
	 */
	private static final long serialVersionUID = -4088749017250705503L;

	public ParamAlreadyPushedException()
	{
		super();
	}

}
