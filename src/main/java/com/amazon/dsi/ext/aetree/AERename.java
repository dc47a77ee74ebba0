package com.amazon.dsi.ext.aetree;

/**
 * Wrapper class around AE rename value expressions.
 *
 */
public final class AERename extends AEValueExpr {

    /**
     * Wraps a native rename value node.
     */
    public AERename(long objRef) {
        super(objRef, AENodeType.VX_RENAME);
    }

}
