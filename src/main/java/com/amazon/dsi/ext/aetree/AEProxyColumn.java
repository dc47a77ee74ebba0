/*
 * Proxy-column value node that keeps its column number from construction and wraps the relational
 * expression it refers to only on first request.
 */
package com.amazon.dsi.ext.aetree;

/**
 * 
 * Wrapper class around AE proxy column value expressions.
 *
 */
public final class AEProxyColumn extends AEValueExpr {

    private int m_columnNum = -1;
    AERelationalExpr m_relExpr = null;

    public static void init() {}
    
    public AEProxyColumn(long objRef, int columnNum) {
        super(objRef, AENodeType.VX_PROXY_COLUMN);
        m_columnNum = columnNum;
    }
    
    public int getColumnNum() {
        return m_columnNum;
    }

    public AERelationalExpr getRelationalExpr() {
        if ( null == m_relExpr ) {
            // The handle goes through AENodeFactory and is cast to AENamedRelationalExpr, so a
            // node of another class throws ClassCastException; the result is cached.
            m_relExpr = (AENamedRelationalExpr)AENodeFactory.createNode(getRelationalExpr(getObjRef()));
            assert null != m_relExpr; 
        }
        return m_relExpr;
    }

    static final native int getColumnNum(long objRef);
    private final static native long getRelationalExpr(long objRef);
}
