package com.amazon.dsi.ext.aetree;

/**
 * Represents a Cross Join operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AECrossJoin extends AEBinaryRelationalExpr
{   
    /**
     * Main constructor. Creates an AECrossJoin by wrapping a C++ AECrossJoin pointer.
     * 
     * @param objRef A pointer to the AECrossJoin.
     */
    public AECrossJoin(long objRef)
    {
        // The node type is always RX_CROSSJOIN. Unlike AEJoin, there is no join condition
        // accessor.
        super(objRef, AENodeType.RX_CROSSJOIN);
    }   
}
