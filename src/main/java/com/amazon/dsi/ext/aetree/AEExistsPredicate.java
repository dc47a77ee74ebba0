package com.amazon.dsi.ext.aetree;

/**
 * Represents an Exists Predicate operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEExistsPredicate extends AEBooleanExpr
{
    /**
     * Main constructor. 
     * Creates an AEExistsPredicate by wrapping a C++ AEExistsPredicate pointer.
     * 
     * @param objRef A pointer to the AEExistsPredicate.
     */
    public AEExistsPredicate(long objRef)
    {
        // The node type is always BX_EXISTSPREDICATE, and this class adds no operand accessors.
        super(objRef, AENodeType.BX_EXISTSPREDICATE);
    }   
}
