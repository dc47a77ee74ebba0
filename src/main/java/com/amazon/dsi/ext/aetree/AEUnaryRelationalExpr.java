package com.amazon.dsi.ext.aetree;

/** An relational expression node taking a single relational operand. */
public abstract class AEUnaryRelationalExpr extends AERelationalExpr
{
    /** See {@link AERelationalExpr#AERelationalExpr(long, AENodeType)} */
    public AEUnaryRelationalExpr(long objRef, AENodeType queryNodeType)
    {
        // The node type is passed through unchanged so each subclass keeps its own tag.
        super(objRef, queryNodeType);
    }
    
    /** Returns a relational expression.
     * @return The operand. */
    public AERelationalExpr getOperand()
    {
        // Child 0 must be relational, otherwise this cast throws ClassCastException.
        return (AERelationalExpr) getChild(0);
    }
}
