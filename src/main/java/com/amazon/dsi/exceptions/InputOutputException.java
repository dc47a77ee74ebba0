/*
 * An IOException that wraps an ErrorException with DIAG_GENERAL_ERROR, so callers expecting
 * IOException still get a keyed, localizable message. getMessage and getLocalizedMessage delegate
 * to the wrapped error, and the error code stays 0 until loadMessage loads a message.
 */
package com.amazon.dsi.exceptions;

import com.amazon.support.IMessageSource;
import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

import java.io.IOException;
import java.util.Locale;

public class InputOutputException extends IOException {	
	private static final long serialVersionUID = 8964924464604877510L;
	private ErrorException m_exception;
	private int m_errorCode = 0;
	
	public InputOutputException(int componentId, String messageKey) {
		m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey);
	}
	
	public InputOutputException(int componentId, String messageKey, Throwable innerException) {
		// Only this constructor records the inner exception as the cause; the others leave it
		// unset.
		super (innerException);
		m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey);
	}
	
	public InputOutputException(int componentId, String messageKey, String[] messageArgs) {
		m_exception = new ErrorException(DiagState.DIAG_GENERAL_ERROR, componentId, messageKey, messageArgs);
	}
	
	public InputOutputException(String exceptionText, int vendorCode) {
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
		// When the message is preformatted the method returns at once, so m_errorCode stays 0.
		if(m_exception.hasPreformattedMessage()) {
			return;
		}
    	m_exception.loadMessage(theResources, locale);
    	// The native code is read only after loading, with null for both arguments.
    	m_errorCode = m_exception.getNativeErrorCode(null, null);
	}
}
