package com.amazon.dsi.ext.aetree;

/**
 * Represents a Multiply operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEMultiply extends AEBinaryValueExpr
{   
    /**
     * Main constructor. Creates an AEMultiply by wrapping a C++ AEMultiply pointer.
     * 
     * @param objRef A pointer to the AEMultiply.
     */
    public AEMultiply(long objRef)
    {
        // The node type is always VX_MULTIPLY, and operands come from children 0 and 1.
        super(objRef, AENodeType.VX_MULTIPLY);
    }
}
