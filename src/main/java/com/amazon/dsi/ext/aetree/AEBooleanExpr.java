package com.amazon.dsi.ext.aetree;

/**
 * Represents a class of Boolean Expressions. Base class for boolean
 * operations like And, True, etc.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public abstract class AEBooleanExpr extends AEExpr
{
    /**
     * Main constructor.
     * 
     * @param objRef A pointer to the AEBooleanExpr.
     * @param type The AENodeType of the AENode.
     */
    public AEBooleanExpr(long objRef, AENodeType type)
    {
        // The type is passed through unchanged, and AENode asserts that it is not INVALID.
        super(objRef, type);
    }
    
}
