/*
 * Unchecked exception that wraps an ErrorException with DIAG_GENERAL_ERROR, delegates getMessage
 * and getLocalizedMessage to it, and sets its error code only when loadMessage loads a message.
 */
package com.amazon.dsi.exceptions;

import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.support.IMessageSource;
import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

import java.util.Locale;

public final class InvalidArgumentException extends DSIRuntimeException {
	private static final long serialVersionUID = 5547653333445247686L;
	private ErrorException m_exception = null;
	private int m_errorCode = 0;

	public InvalidArgumentException(int componentId, String argName) {
		// Always uses the INVALID_NULL_ARG key, with the argument's name as its only message
		// argument.
		m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, 
				componentId, DSIMessageKey.INVALID_NULL_ARG.name(), new String[]{argName});
	}

	public InvalidArgumentException(int componentId, String messageKey, String[] messageArgs) {
		// A null array selects the parent constructor without arguments instead of passing null
		// through.
		if (null == messageArgs) {
			m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey);
		} else {
			m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageArgs);
		}
	}

	public InvalidArgumentException(String exceptionText, int vendorCode) {
		m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, exceptionText, vendorCode);
	}

	public int getErrorCode() {
		return m_errorCode;
	}

	@Override
	public String getLocalizedMessage() {
		return m_exception.getLocalizedMessage();
	}

	@Override
	public String getMessage() {
		return m_exception.getMessage();
	}

	public void loadMessage(IMessageSource theResources, Locale locale) {
		// A preformatted message returns early, leaving m_errorCode at 0; otherwise the native
		// code is read after loading.
		if(m_exception.hasPreformattedMessage()) {
			return;
		}
		m_exception.loadMessage(theResources, locale);
		m_errorCode = m_exception.getNativeErrorCode(null, null);
	}
}
