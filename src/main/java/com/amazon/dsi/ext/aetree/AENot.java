/*
 * Boolean NOT node; it only tags the native handle BX_NOT.
 */
package com.amazon.dsi.ext.aetree;

/**
 *  NOT expression
 *
 */
public final class AENot extends AEBooleanExpr {

    public AENot(long objRef) {
        super(objRef, AENodeType.BX_NOT);
    }
}
