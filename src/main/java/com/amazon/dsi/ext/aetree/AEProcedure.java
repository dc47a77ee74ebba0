/*
 * Procedure-call relational node whose argument list and return-value flag the factory fetches
 * once through the native readers here, then stores as fields.
 */
package com.amazon.dsi.ext.aetree;

/**
 * Wrapper class around AE Procedure invocation relational expressions.
 *
 */
public class AEProcedure extends AERelationalExpr {

    private AEValueList m_arguments = null;
    private boolean m_hasRetVal = false;

    public AEProcedure(long objRef, AEValueList arguments, boolean hasRetVal) {
        super(objRef, AENodeType.RX_PROCEDURE);
        m_hasRetVal = hasRetVal;
        m_arguments = arguments;
    }

    public AEValueList getArguments() {
        return m_arguments;
    }

    public boolean hasReturnValue() {
        return m_hasRetVal;
    }

    /**
     * These native readers are used by AENodeFactory; the instance getters above return the stored
     * values.
     */
    static final native AEValueList getArguments(long objRef);

    static final native boolean hasReturnValue(long objRef);
}
