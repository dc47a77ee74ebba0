/*
 * NULL literal node; it only tags the native handle VX_NULL.
 */
package com.amazon.dsi.ext.aetree;

/**
 *  NULL literal
 *
 */
public final class AENull extends AEValueExpr {
    public AENull(long objRef) {
        super(objRef, AENodeType.VX_NULL);
    }
}
