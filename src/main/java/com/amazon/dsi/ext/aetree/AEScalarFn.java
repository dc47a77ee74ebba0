/*
 * Scalar-function value node: the function ID arrives at construction, the arguments are the
 * node's first child, and the function name is fetched natively on first use and cached.
 */
package com.amazon.dsi.ext.aetree;

/**
 * Wrapper class around AE Scalar function value expressions.
 *
 */
public class AEScalarFn extends AEValueExpr {

    private ScalarFunctionID m_scalarFnID = ScalarFunctionID.INVALID;
    private String m_scalarFnName = null;

    public static void init() {}
    
    public AEScalarFn(long objRef, ScalarFunctionID scalarFnID) {
        this(objRef, scalarFnID, AENodeType.VX_SCALARFN);
    }
    
    /**
     * Lets subclasses reuse the ID handling under their own node type; the ID must not be INVALID,
     * which is checked only with assertions enabled.
     */
    protected AEScalarFn(long objRef, ScalarFunctionID scalarFnID, AENodeType nodeType) {
        super(objRef, nodeType);
        m_scalarFnID = scalarFnID;
        assert ! m_scalarFnID.equals(ScalarFunctionID.INVALID);
    }
  
    public boolean hasArguments() {
        return getChildCount() > 0;
    }

    public AEValueList getArguments() {
        // With no children, null is returned rather than an empty list.
        if ( ! hasArguments() ) {
            return null;
        }
        return (AEValueList)getChild(0);
    }

    public ScalarFunctionID getScalarFnID() {
        return m_scalarFnID;
    }

    public String getScalarFnName() {
        if ( null == m_scalarFnName ) {
            m_scalarFnName = getScalarFnName(getObjRef());
            assert null != m_scalarFnName;
        }
        return m_scalarFnName;
    }

    static final native int getScalarFnID(long objRef);
    private final static native String getScalarFnName(long objRef);
}
