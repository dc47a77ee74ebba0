package com.amazon.dsi.ext.aetree;

/**
 * Represents a class of Expressions. Base class for operations like And, True, etc.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public abstract class AEExpr extends AENode
{
    /**
     * Main constructor.
     * 
     * @param objRef A pointer to the AEExpr.
     * @param type The AENodeType of the AENode.
     */
    public AEExpr(long objRef, AENodeType type)
    {
        // The type is passed through unchanged. AENode rejects INVALID by assertion.
        super(objRef, type);
    }
}
