/*
 * Error for an unrecognized attribute or option identifier under DIAG_INVALID_ATTR_OPT_IDENT,
 * built from literal text and a vendor code or from a message key whose single argument is wrapped
 * into an array.
 */
package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

public final class BadPropertyKeyException extends ErrorException {
	private static final long serialVersionUID = 1259531785459247757L;

	public BadPropertyKeyException(String exceptionText, int vendorCode) {
		super(DiagState.DIAG_INVALID_ATTR_OPT_IDENT, exceptionText, vendorCode);
	}
	
	public BadPropertyKeyException(int componentId, String messageKey, String messageArg) {
		super(DiagState.DIAG_INVALID_ATTR_OPT_IDENT, componentId, messageKey, new String[]{messageArg});
	}
}
