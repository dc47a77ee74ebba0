/*
 * Error signalling a canceled operation; every constructor fixes DIAG_OPER_CANCELED, and only the
 * message source differs: a key, a key with arguments, or literal text with a vendor code.
 */
package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

/** 
 * Class to indicate that an operation was canceled.
 */

public final class OperationCanceledException extends ErrorException {
	private static final long serialVersionUID = 5489609470389078613L;

	public OperationCanceledException(int componentId, String messageKey) {
		super(DiagState.DIAG_OPER_CANCELED, componentId, messageKey);
	}

	public OperationCanceledException(int componentId, String messageKey, String[] messageArgs) {
		super(DiagState.DIAG_OPER_CANCELED, componentId, messageKey, messageArgs);
	}

	public OperationCanceledException(String exceptionText, int vendorCode) {
		super(DiagState.DIAG_OPER_CANCELED, exceptionText, vendorCode);
	}
}
