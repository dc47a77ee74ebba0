package com.amazon.dsi.ext.aetree;

/**
 * Wrapper class around AE Parameter values.
 * 
 */
public class AEParameter extends AEValueExpr {

    /**
     * Wraps a native parameter value node.
     */
    public AEParameter(long objRef) {
        super(objRef, AENodeType.VX_PARAMETER);
    }
}
