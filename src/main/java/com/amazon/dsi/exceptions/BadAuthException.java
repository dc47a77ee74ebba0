/*
 * Error for an invalid authorization specification; every constructor passes
 * DIAG_INVALID_AUTH_SPEC and differs only in how the message is given: a key alone, a key with one
 * or many arguments, or literal text with a vendor code.
 */
package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

public final class BadAuthException extends ErrorException {
	private static final long serialVersionUID = 5489609470389078613L;

	public BadAuthException(int componentId, String messageKey) {
		super(DiagState.DIAG_INVALID_AUTH_SPEC, componentId, messageKey);
	}
	
	public BadAuthException(int componentId, String messageKey, String messageArg) {
		// The single argument is wrapped in a one-element array so it reaches the same parent
		// constructor as the array form.
		super(DiagState.DIAG_INVALID_AUTH_SPEC, componentId, messageKey, new String[]{messageArg});
	}
	
	public BadAuthException(int componentId, String messageKey, String[] messageArgs) {
		super(DiagState.DIAG_INVALID_AUTH_SPEC, componentId, messageKey, messageArgs);
	}

	public BadAuthException(String exceptionText, int vendorCode) {
		super(DiagState.DIAG_INVALID_AUTH_SPEC, exceptionText, vendorCode);
	}
}
