/*
 * Select node whose condition is child 1, returned cast to AEBooleanExpr.
 */
package com.amazon.dsi.ext.aetree;

/**
 * Wrapper around Select relational expressions.
 *
 */
public final class AESelect extends AEUnaryRelationalExpr {

    public AESelect(long objRef) {
        super(objRef, AENodeType.RX_SELECT);
    }
    
    public AEBooleanExpr getSelectCond() {
        return (AEBooleanExpr) getChild(1);
    }
}
