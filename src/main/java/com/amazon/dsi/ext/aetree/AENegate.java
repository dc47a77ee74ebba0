package com.amazon.dsi.ext.aetree;

/**
 * Represents a Negate operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AENegate extends AEValueExpr
{
    /**
     * Main constructor. Creates an AENegate by wrapping a C++ AENegate pointer.
     * 
     * @param objRef A pointer to the AENegate.
     */
    public AENegate(long objRef)
    {
        // The node type is always VX_NEGATE, and the single operand is reached through
        // getChild(0).
        super(objRef, AENodeType.VX_NEGATE);
    }
}
