package com.amazon.dsi.ext.aetree;

/**
 * Represents a Like Predicate operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AELikePredicate extends AEBooleanExpr
{   
    /**
     * Main constructor. 
     * Creates an AELikePredicate by wrapping a C++ AELikePredicate pointer.
     * 
     * @param objRef A pointer to the AELikePredicate.
     */
    public AELikePredicate(long objRef)
    {
        // The node type is always BX_LIKEPREDICATE, and this class adds no operand accessors.
        super(objRef, AENodeType.BX_LIKEPREDICATE);
    }   
}
