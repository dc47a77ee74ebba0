package com.amazon.dsi.ext.aetree;

/**
 * Represents a true boolean operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEBooleanTrue extends AEBooleanExpr
{   
    /**
     * Main constructor. Creates an AEBooleanTrue by wrapping a 
     * C++ AEBooleanTrue pointer.
     * 
     * @param objRef A pointer to the AEBooleanTrue.
     */
    public AEBooleanTrue(long objRef)
    {
        // The node type is always BX_BOOLEANTRUE, and this class has no operand accessors.
        super(objRef, AENodeType.BX_BOOLEANTRUE);
    }
}
