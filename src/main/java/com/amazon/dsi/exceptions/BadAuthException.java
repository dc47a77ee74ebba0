package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

/**
 * Every constructor reports the invalid authorization specification state, whatever the message
 * source.
 */
public final class BadAuthException extends ErrorException {
	private static final long serialVersionUID = 5489609470389078613L;

	public BadAuthException(int messageKey, String messageSourceName) {
		super(DiagState.DIAG_INVALID_AUTH_SPEC, messageKey, messageSourceName);
	}
	
	public BadAuthException(int messageKey, String messageSourceName, String messageArg) {
		// Wraps the single argument in a one-element array so it takes the same path as the array
		// constructor.
		super(DiagState.DIAG_INVALID_AUTH_SPEC, messageKey, messageSourceName, new String[]{messageArg});
	}
	
	public BadAuthException(int messageKey, String messageSourceName, String[] messageArgs) {
		super(DiagState.DIAG_INVALID_AUTH_SPEC, messageKey, messageSourceName, messageArgs);
	}

	public BadAuthException(String exceptionText, int vendorCode) {
		super(DiagState.DIAG_INVALID_AUTH_SPEC, exceptionText, vendorCode);
	}
}
