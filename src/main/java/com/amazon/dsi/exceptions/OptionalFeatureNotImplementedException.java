/*
 * Error for an optional feature that is not implemented, under DIAG_OPTL_FEAT_NOT_IMPLD; callers
 * pass literal text and a vendor code, or a message key whose single argument is wrapped into a
 * one-element array.
 */
package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

public final class OptionalFeatureNotImplementedException extends ErrorException {
	private static final long serialVersionUID = -7744849359086725296L;

	public OptionalFeatureNotImplementedException(String exceptionText, int vendorCode) {
		super(DiagState.DIAG_OPTL_FEAT_NOT_IMPLD, exceptionText, vendorCode);
	}

	public OptionalFeatureNotImplementedException(int componentId, String messageKey, String messageArg) {
		super(DiagState.DIAG_OPTL_FEAT_NOT_IMPLD, componentId, messageKey, new String[]{messageArg});
	}
}
