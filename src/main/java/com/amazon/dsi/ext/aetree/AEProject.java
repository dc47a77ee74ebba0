package com.amazon.dsi.ext.aetree;

/**
 * Wrapper class around AE Projection relational expressions.
 *
 */
public final class AEProject extends AEUnaryRelationalExpr {

    /**
     * Wraps a native projection node.
     */
    public AEProject(long objRef) {
        super(objRef, AENodeType.RX_PROJECT);
    }

    /**
     * Child 1 holds the projection list; child 0 is the input relation.
     */
    public AEValueList getProjectionList() {
        return (AEValueList) getChild(1);
    }
}
