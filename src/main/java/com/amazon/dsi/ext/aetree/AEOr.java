package com.amazon.dsi.ext.aetree;

/**
 * OR boolean logical expression
 *
 */
public final class AEOr extends AEBinaryBooleanExpr {
    
    /**
     * Wraps a native OR node.
     */
    public AEOr(long objRef) {
        super(objRef, AENodeType.BX_OR);
    }
}
