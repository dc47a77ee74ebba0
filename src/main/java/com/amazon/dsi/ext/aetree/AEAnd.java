package com.amazon.dsi.ext.aetree;

/**
 * Represents an And operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEAnd extends AEBinaryBooleanExpr
{   
    /**
     * Main constructor. Creates an AEAnd by wrapping a C++ AEAnd pointer.
     * 
     * @param objRef A pointer to the AEAnd.
     */
    public AEAnd(long objRef)
    {
        // The node type is always BX_AND, and both children must be boolean expressions for the
        // inherited operand casts.
        super(objRef, AENodeType.BX_AND);
    }
}
