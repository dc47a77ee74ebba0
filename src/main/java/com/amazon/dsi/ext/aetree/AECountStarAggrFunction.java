package com.amazon.dsi.ext.aetree;

/**
 * Represents a "count(*)" aggregation function.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AECountStarAggrFunction
    extends AEValueExpr
{
    
    /**
     * Main constructor. 
     * Creates an AECountStarAggrFunction by wrapping a C++ AECountStarNode pointer.
     * 
     * @param objRef A pointer to the AECountStarNode.
     */
    public AECountStarAggrFunction(long objRef)
    {
        // The node type is always VX_COUNTSTAR, and this class has no argument accessors.
        super(objRef, AENodeType.VX_COUNTSTAR);
    }
}
