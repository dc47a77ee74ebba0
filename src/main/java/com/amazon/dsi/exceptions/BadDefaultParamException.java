/*
 * Error for an invalid pushed default parameter, always with DIAG_INVALID_DFLT_PARAM; both int
 * values go to the parent with either a message key or a message source name and ID.
 */
package com.amazon.dsi.exceptions;

import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

public final class BadDefaultParamException extends ErrorException {
	private static final long serialVersionUID = 7200216309316498576L;

	public BadDefaultParamException(int componentId, int paramValue, int defaultParamKey) {
		// The key is fixed to INVALID_PUSHED_DEFAULT_PARAM, so callers only choose the component.
		super(DiagState.DIAG_INVALID_DFLT_PARAM, componentId, 
				DSIMessageKey.INVALID_PUSHED_DEFAULT_PARAM.name(), paramValue, defaultParamKey);
	}
	
	public BadDefaultParamException(String messageSourceName, int messageID, int paramValue, int defaultParamKey) {
		super(DiagState.DIAG_INVALID_DFLT_PARAM, messageSourceName, messageID, 
				paramValue, defaultParamKey);
	}
}
