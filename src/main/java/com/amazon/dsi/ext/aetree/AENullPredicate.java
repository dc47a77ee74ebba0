/*
 * NULL-predicate node; it only tags the handle BX_NULLPREDICATE.
 */
package com.amazon.dsi.ext.aetree;

/**
 * NULL predicate
 *
 */
public final class AENullPredicate extends AEBooleanExpr {

    public AENullPredicate(long objRef) {
        super(objRef, AENodeType.BX_NULLPREDICATE);
    }
}
