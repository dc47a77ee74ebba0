package com.amazon.dsi.exceptions;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

/**
 * General exception of the DSI layer. Constructors that take no vendor code
 * pass 2 in its place.
 */
public class DSIException extends ErrorException
{
	private static final long serialVersionUID = 5840522976809607230L;

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 */
	public DSIException(final DiagState sqlState, String messageSourceKey)
	{
		// The vendor code 2 goes before the message source key here, while the vendor-code
		// constructors below take the key first.
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(final DiagState sqlState, String messageSourceKey, final Throwable cause)
	{
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, cause);
	}
	
	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param vendorCode
	 *            The vendor-specific error code of this exception.
	 */
	public DSIException(final DiagState sqlState, String messageSourceKey, final int vendorCode)
	{
		// -1 is passed for both string offsets when only a vendor code is given.
		super(sqlState, messageSourceKey, vendorCode, -1, -1);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param vendorCode
	 *            The vendor-specific error code of this exception.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(final DiagState sqlState, String messageSourceKey, final int vendorCode, final Throwable cause)
	{
		super(sqlState, messageSourceKey, vendorCode, -1, -1, cause);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 */
	public DSIException(
			final DiagState sqlState,
			String messageSourceKey,
			final int currentStringOffset,
			final int totalStringOffset)
	{
		// Same int pair as the vendor-code constructor, so a call with two int arguments after the
		// key lands here and reads them as offsets, not as a vendor code.
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, currentStringOffset, totalStringOffset);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(
			final DiagState sqlState,
			String messageSourceKey,
			final int currentStringOffset,
			final int totalStringOffset,
			final Throwable cause)
	{
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, currentStringOffset, totalStringOffset, cause);
	}

	/**
	 * Creates a new DSIException.
	 * 
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param messageArgs
	 *            The message arguments.
	 */
	public DSIException(final DiagState sqlState, String messageSourceKey, String[] messageArgs)
	{
		// Message arguments with the default vendor code 2 and no offsets.
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, messageArgs);
	}

	/**
	 * Creates a new DSIException.
	 * 
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param messageArgs
	 *            The message arguments.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(final DiagState sqlState, String messageSourceKey, String[] messageArgs, final Throwable cause)
	{
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, messageArgs, cause);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 */
	public DSIException(String sqlState, String messageSourceKey)
	{
		// The String sqlState overloads mirror the DiagState ones and use the same defaults, 2 for
		// vendor code and -1 for offsets.
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(String sqlState, String messageSourceKey, Throwable cause)
	{
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, cause);
	}
	
	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param vendorCode
	 *            The vendor-specific error code of this exception.
	*/
	public DSIException(String sqlState, String messageSourceKey, final int vendorCode)
	{
		// As with the DiagState form, both offsets are -1 when only a vendor code is given.
		super(sqlState, messageSourceKey, vendorCode, -1, -1);
	}
	
	/**
	 * Creates a new DSIException.
	 * 
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param vendorCode
	 *            The vendor-specific error code of this exception.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(String sqlState, String messageSourceKey, final int vendorCode, Throwable cause)
	{
		super(sqlState, messageSourceKey, vendorCode, -1, -1, cause);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 */
	public DSIException(
			String sqlState,
			String messageSourceKey,
			final int currentStringOffset,
			final int totalStringOffset)
	{
		// Reads both ints as offsets and uses vendor code 2; a caller who wants a vendor code plus
		// offsets needs the five-argument form.
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, currentStringOffset, totalStringOffset);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(
			String sqlState,
			String messageSourceKey,
			final int currentStringOffset,
			final int totalStringOffset,
			final Throwable cause)
	{
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, currentStringOffset, totalStringOffset, cause);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param messageArgs
	 *            The message arguments.
	 */
	public DSIException(String sqlState, String messageSourceKey, String[] messageArgs)
	{
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, messageArgs);
	}

	/**
	 * Creates a DSIException.
	 * 
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param messageArgs
	 *            The message arguments
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(String sqlState, String messageSourceKey, String[] messageArgs, Throwable cause)
	{
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, messageArgs, cause);
	}
	
	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param vendorCode
	 *            The vendor-specific error code of this exception.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 */
	public DSIException(
			final DiagState sqlState,
			String messageSourceKey,
			final int vendorCode,
			final int currentStringOffset,
			final int totalStringOffset)
	{
		// The only DiagState form that sets both a vendor code and explicit offsets, so no default
		// is applied.
		super(sqlState, messageSourceKey, vendorCode, currentStringOffset, totalStringOffset);
	}

	/**
	 * Creates a new DSIException.
	 * 
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param vendorCode
	 *            The vendor-specific error code of this exception.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(
			final DiagState sqlState,
			String messageSourceKey,
			final int vendorCode,
			final int currentStringOffset,
			final int totalStringOffset,
			final Throwable cause)
	{
		super(sqlState, messageSourceKey, vendorCode, currentStringOffset, totalStringOffset, cause);
	}
	
	/**
	 * Creates a DSIException.
	 * 
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param messageArgs
	 *            The message arguments.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 */
	public DSIException(
			final DiagState sqlState,
			String messageSourceKey,
			String[] messageArgs,
			final int currentStringOffset,
			final int totalStringOffset)
	{
		// Message arguments and offsets are both passed, with the vendor code fixed at 2.
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, messageArgs, currentStringOffset, totalStringOffset);
	}

	/**
	 * Creates a DSIException.
	 * 
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param messageArgs
	 *            The message arguments.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(
			final DiagState sqlState,
			String messageSourceKey,
			String[] messageArgs,
			final int currentStringOffset,
			final int totalStringOffset,
			final Throwable cause)
	{
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, messageArgs, currentStringOffset, totalStringOffset, cause);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param vendorCode
	 *            The vendor-specific error code of this exception.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 */
	public DSIException(
			String sqlState,
			String messageSourceKey,
			final int vendorCode,
			final int currentStringOffset,
			final int totalStringOffset)
	{
		// The String sqlState form taking a vendor code and explicit offsets, so nothing is
		// defaulted.
		super(sqlState, messageSourceKey, vendorCode, currentStringOffset, totalStringOffset);
	}

	/**
	 * Creates a new DSIException.
	 *
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param vendorCode
	 *            The vendor-specific error code of this exception.
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(
			String sqlState,
			String messageSourceKey,
			final int vendorCode,
			final int currentStringOffset,
			final int totalStringOffset,
			final Throwable cause)
	{
		super(sqlState, messageSourceKey, vendorCode, currentStringOffset, totalStringOffset, cause);
	}

	/**
	 * Creates a DSIException.
	 * 
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param messageArgs
	 *            The message arguments
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 */
	public DSIException(
			String sqlState,
			String messageSourceKey,
			String[] messageArgs,
			final int currentStringOffset,
			final int totalStringOffset)
	{
		// Combines message arguments with explicit offsets and uses vendor code 2.
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, messageArgs, currentStringOffset, totalStringOffset);
	}

	/**
	 * Creates a DSIException.
	 * 
	 * @param sqlState
	 *            The SQLState of this exception.
	 * @param messageSourceKey
	 *            The message source key.
	 * @param messageArgs
	 *            The message arguments
	 * @param currentStringOffset
	 *            The current offset in the string.
	 * @param totalStringOffset
	 *            The total offset in the string.
	 * @param cause
	 *            The cause of this exception or null if no cause.
	 */
	public DSIException(
			String sqlState,
			String messageSourceKey,
			String[] messageArgs,
			final int currentStringOffset,
			final int totalStringOffset,
			final Throwable cause)
	{
		super(sqlState, DSIDriver.DSI_COMPONENT_ID, messageSourceKey, messageArgs, currentStringOffset, totalStringOffset, cause);
	}
}
