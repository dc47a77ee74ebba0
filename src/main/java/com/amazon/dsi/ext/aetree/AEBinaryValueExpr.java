package com.amazon.dsi.ext.aetree;

/**
 * Represents a Value Expr with two operands. Base class for binary value
 * operations like Add, Subtract, etc.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public abstract class AEBinaryValueExpr extends AEValueExpr
{   
    /**
     * Main constructor.
     * 
     * @param objRef A pointer to the AEBinaryValueExpr.
     * @param type The AENodeType of the AENode.
     */
    public AEBinaryValueExpr(long objRef, AENodeType type)
    {
        super(objRef, type);
    }
    
    /**
     * Gets the left operand.
     * 
     * @return The left operand.
     */
    public AEValueExpr getLeftOperand()
    {
        // Child 0 is the left operand. AENode caches children, so repeated calls return the same
        // wrapper.
        return ((AEValueExpr)getChild(0));
    }
    
    /**
     * Gets the right operand.
     * 
     * @return The right operand.
     */
    public AEValueExpr getRightOperand()
    {
        // Child 1 is the right operand. The cast throws ClassCastException if that child is not an
        // AEValueExpr.
        return ((AEValueExpr)getChild(1));
    }
}
