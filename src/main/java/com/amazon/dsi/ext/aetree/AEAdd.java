package com.amazon.dsi.ext.aetree;

/**
 * Represents an Add operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEAdd extends AEBinaryValueExpr
{   
    /**
     * Main constructor. Creates an AEAdd by wrapping a C++ AEAdd pointer.
     * 
     * @param objRef A pointer to the AEAdd.
     */
    public AEAdd(long objRef)
    {
        // The node type is always VX_ADD here, and the two operands come from children 0 and 1
        // through the base class getters.
        super(objRef, AENodeType.VX_ADD);
    }   
}
