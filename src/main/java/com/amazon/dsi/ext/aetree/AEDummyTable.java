package com.amazon.dsi.ext.aetree;

/**
 * Represents a DummyTable in the Expression Tree.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEDummyTable
    extends AENamedRelationalExpr
{   
    /**
     * Main constructor. 
     * Creates an AEDummyTable by wrapping a C++ AEDummyTable pointer.
     * 
     * @param objRef A pointer to the AEDummyTable.
     */
    public AEDummyTable(long objRef)
    {
        // The node type is always RX_DUMMYTABLE. The named relation accessors and isNamed() are
        // inherited.
        super(objRef, AENodeType.RX_DUMMYTABLE);
    }   
}
