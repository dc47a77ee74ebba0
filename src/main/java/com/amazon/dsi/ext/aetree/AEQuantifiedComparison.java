package com.amazon.dsi.ext.aetree;

/**
 * Comparison using quantifiers (ANY, SOME, and ALL).
 *
 */
public final class AEQuantifiedComparison extends AEBooleanExpr {

    public AEQuantifiedComparison(long objRef) {
        super(objRef, AENodeType.BX_QUANTIFIEDCOMPARISON);
    }
}
