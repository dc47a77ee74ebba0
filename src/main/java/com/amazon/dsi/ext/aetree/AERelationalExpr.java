package com.amazon.dsi.ext.aetree;

/**
 * Base class for relational expressions in JSB's view of the AE tree.
 *
 */
public abstract class AERelationalExpr extends AEQueryOperation {

    public AERelationalExpr(long objRef, AENodeType type) {
        super(objRef, type);
    }

    /**
     * False here; named relational subclasses return otherwise.
     */
    public boolean isNamed() {
        return false;
    }
}
