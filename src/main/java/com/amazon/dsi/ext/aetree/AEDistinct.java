package com.amazon.dsi.ext.aetree;

/**
 * Represents a Distinct operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEDistinct extends AEUnaryRelationalExpr
{   
    /**
     * Main constructor. Creates an AEDistinct by wrapping a C++ AEDistinct pointer.
     * 
     * @param objRef A pointer to the AEDistinct.
     */
    public AEDistinct(long objRef)
    {
        // The node type is always RX_DISTINCT, and the single operand comes from the unary base
        // class.
        super(objRef, AENodeType.RX_DISTINCT);
    }      
}
