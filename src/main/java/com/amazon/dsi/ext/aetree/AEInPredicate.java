package com.amazon.dsi.ext.aetree;

/**
 * Represents an In Predicate operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEInPredicate extends AEBooleanExpr
{
    /**
     * Main constructor. Creates an AEInPredicate by wrapping a C++ AEInPredicate pointer.
     * 
     * @param objRef A pointer to the AEInPredicate.
     */
    public AEInPredicate(long objRef)
    {
        // The node type is always BX_INPREDICATE.
        super(objRef, AENodeType.BX_INPREDICATE);
    }
    
    /**
     * Gets the first operand.
     * 
     * @return The first operand.
     */
    public AEValueList getFirstOperand()
    {
        // Child 0 must be an AEValueList or the cast throws ClassCastException.
        return (AEValueList)getChild(0);
    }
    
    /**
     * Gets the second operand.
     * 
     * @return The second operand.
     */
    public AENode getSecondOperand()
    {
        // This is returned as a plain AENode with no cast. Callers should check getNodeType()
        // before narrowing it.
        return getChild(1);
    }
   
}
