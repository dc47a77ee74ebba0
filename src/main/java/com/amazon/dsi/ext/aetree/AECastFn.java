package com.amazon.dsi.ext.aetree;

/**
 * Represents an CAST function.
 * 
 * The result type of the function is given by the cast format, which
 * is returned by getCastFormat().
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AECastFn extends AEScalarFn
{
    /**
     * Cached format string.
     */
    // This member is initialized only when getCastFormat() is used.
    private String m_castFormat = null;

    /**
     * Main constructor.
     * 
     * @param objRef A pointer to the AECastFn.
     * @param id The ID of the Cast function.
     */
    public AECastFn(long objRef, ScalarFunctionID id)
    {
        // The node type is always VX_CASTFN, whatever function id is given.
        super(objRef, id, AENodeType.VX_CASTFN);
    }

    /**
     * Gets the result type of the function. 
     * This is implied by the format string of the function.
     * 
     * @return The result type of the function.
     */
    public String getCastFormat()
    {
    	// The format is read from native code on the first call and reused after that. If the
    	// native call returns null, nothing is cached and every call asks again.
    	if (null == m_castFormat)
    	{
    		m_castFormat = getCastFormat(getObjRef());
    	}
    	
    	return (m_castFormat);
    }
 
    /**
     * Gets the result type of the function. 
     * This is implied by the format string of the function.
     * 
     * @param objRef A pointer to the AECastFn.
     * @return The result type of the function.
     */
    private final static native String getCastFormat(long objRef);
}
