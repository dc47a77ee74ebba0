package com.amazon.dsi.ext.aetree;

/**
 * Represents a divide operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEDivide extends AEBinaryValueExpr
{   
    /**
     * Main constructor. Creates an AEDivide by wrapping a C++ AEDivide pointer.
     * 
     * @param objRef A pointer to the AEDivide.
     */
    public AEDivide(long objRef)
    {
        // The node type is always VX_DIVIDE, and operands come from children 0 and 1.
        super(objRef, AENodeType.VX_DIVIDE);
    }   
}
