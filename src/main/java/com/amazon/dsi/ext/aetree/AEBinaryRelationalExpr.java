package com.amazon.dsi.ext.aetree;

/**
 * Represents a relational expr with two operands. Base class for binary
 * relational operations like Join, Union, etc.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public abstract class AEBinaryRelationalExpr extends AERelationalExpr
{   
    /**
     * Main constructor.
     * 
     * @param objRef A pointer to the AEBinaryRelationalExpr.
     * @param type The AENodeType of the AENode.
     */
    public AEBinaryRelationalExpr(long objRef, AENodeType type)
    {
        super(objRef, type);
    }
    
    /**
     * Gets the left operand.
     * 
     * @return The left operand.
     */
    public AERelationalExpr getLeftOperand()
    {
        // Child 0 is the left operand. AENode caches children, so repeated calls return the same
        // wrapper.
        return ((AERelationalExpr)getChild(0));
    }
    
    /**
     * Gets the right operand.
     * 
     * @return The right operand.
     */
    public AERelationalExpr getRightOperand()
    {
        // Child 1 is the right operand. The cast throws ClassCastException if that child is not an
        // AERelationalExpr.
        return ((AERelationalExpr)getChild(1));
    }
}
