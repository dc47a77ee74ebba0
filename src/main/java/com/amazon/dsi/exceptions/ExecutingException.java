/*
 * Execution error whose diagnostic state the caller chooses; constructors differ in whether the
 * vendor code comes before or after the message key, in optional message arguments, and in whether
 * string offsets are given. When offsets are left out, -2 is passed for both.
 */
package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

public final class ExecutingException extends ErrorException {
	private static final long serialVersionUID = -1825998272653185878L;
	
	public ExecutingException(DiagState sqlState, int vendorCode, String messageSourceKey) {
		// The vendor code comes ahead of the key, so the key is loaded as a message; the offsets are
		// -2 as in the other constructors.
		super(sqlState, vendorCode, messageSourceKey, -2, -2);
	}
	
	public ExecutingException(DiagState sqlState, String messageSourceKey, int vendorCode) {
		// Same inputs as the constructor above with the key first, which by Java overload rules
		// selects the parent's other constructor.
		super(sqlState, messageSourceKey, vendorCode, -2, -2);
	}
	
	public ExecutingException(DiagState sqlState,int vendorCode, String messageSourceKey, int currentOffset, int totalOffset) {
		// Offsets are passed through unchanged, so here callers supply real positions instead of
		// -2.
		super(sqlState, vendorCode, messageSourceKey, currentOffset, totalOffset);
	}
	
	public ExecutingException(DiagState sqlState, String messageSourceKey, int vendorCode, int currentOffset, int totalOffset) {
		super(sqlState, messageSourceKey, vendorCode, currentOffset, totalOffset);
	}

	public ExecutingException(DiagState sqlState, int vendorCode, String messageSourceKey, String[] messageArgs) {
		super(sqlState, vendorCode, messageSourceKey, messageArgs, -2, -2);
	}
	
	public ExecutingException(DiagState sqlState,int vendorCode, String messageSourceKey, String[] messageArgs, int currentOffset, int totalOffset) {
		super(sqlState, vendorCode, messageSourceKey, messageArgs, currentOffset, totalOffset);
	}
}
