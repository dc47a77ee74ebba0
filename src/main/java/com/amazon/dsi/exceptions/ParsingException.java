/*
 * Syntax or access error that also keeps a ParsingErrorID subcode; each constructor passes
 * DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION to the parent, then stores the subcode.
 */
package com.amazon.dsi.exceptions;

import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

/**
 * Syntax error or access violation, carrying a parsing error subcode.
 */
public final class ParsingException extends ErrorException
{
	private static final long serialVersionUID = 4979595851261026155L;

	private ParsingErrorID m_subcode;

	public ParsingException(ParsingErrorID subcode, int vendorCode, String messageSourceKey)
	{
		super(DiagState.DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION, vendorCode, messageSourceKey);
		m_subcode = subcode;
	}
	
	public ParsingException(ParsingErrorID subcode, String messageSourceKey, int vendorCode)
	{
		super(DiagState.DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION, messageSourceKey, vendorCode);
		m_subcode = subcode;
	}

	public ParsingException(ParsingErrorID subcode, int vendorCode, String messageSourceKey, String[] messageArgs) {
		super(DiagState.DIAG_SYNTAX_ERR_OR_ACCESS_VIOLATION, vendorCode, messageSourceKey, messageArgs);
		m_subcode = subcode;
	}
	
	public int getSubcode(){
		// Returns the subcode's integer identifier, not the ID object; a null subcode given to a
		// constructor makes this call throw NullPointerException.
		return m_subcode.getIdentifier();
	}
}
