/*
 * Error for an invalid attribute value, always with DIAG_INVALID_ATTR_VAL, built from literal text
 * with a vendor code or from a component's message key and arguments.
 */
package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

public final class BadAttrValException extends ErrorException {
	private static final long serialVersionUID = -7030180004437025106L;

	public BadAttrValException(String exceptionText, int vendorCode) {
		super(DiagState.DIAG_INVALID_ATTR_VAL, exceptionText, vendorCode);
	}
	
	public BadAttrValException(int componentId, String messageKey, String[] messageArgs) {
		super(DiagState.DIAG_INVALID_ATTR_VAL, componentId, messageKey, messageArgs);
	}
}
