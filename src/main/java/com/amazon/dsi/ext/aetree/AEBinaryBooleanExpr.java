package com.amazon.dsi.ext.aetree;

/**
 * Represents a boolean expr with two operands. Base class for binary boolean
 * operations like And, etc.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public abstract class AEBinaryBooleanExpr extends AEBooleanExpr
{   
    /**
     * Main constructor.
     * 
     * @param objRef A pointer to the AEBinaryBooleanExpr.
     * @param type The AENodeType of the AENode.
     */
    public AEBinaryBooleanExpr(long objRef, AENodeType type)
    {
        super(objRef, type);
    }
    
    /**
     * Gets the left operand.
     * 
     * @return The left operand.
     */
    public AEBooleanExpr getLeftOperand()
    {
        // Child 0 is the left operand. AENode caches children, so repeated calls return the same
        // wrapper.
        return ((AEBooleanExpr)getChild(0));
    }
    
    /**
     * Gets the right operand.
     * 
     * @return The right operand.
     */
    public AEBooleanExpr getRightOperand()
    {
        // Child 1 is the right operand. The cast throws ClassCastException if that child is not an
        // AEBooleanExpr.
        return ((AEBooleanExpr)getChild(1));
    }
}
