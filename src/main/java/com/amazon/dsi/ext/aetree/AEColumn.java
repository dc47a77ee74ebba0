package com.amazon.dsi.ext.aetree;

/**
 * Represents a reference to a Column data.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEColumn extends AEValueExpr
{
    /**
     * The number of the column.
     */
    private int m_columnNum = -1;
    
    /**
     * The AENamedRelationalExpr for the AEColumn.
     */
    AENamedRelationalExpr m_namedRelExpr = null;
    
    /**
     * Used when a native method needs to be implemented to return a reference 
     * to an object created in jni.cpp.
     */
    public static void init()
    {        
    }
    
    /**
     * Main constructor. Creates an AEColumn by wrapping a C++ AEColumn pointer.
     * 
     * @param objRef A pointer to the AEColumn.
     * @param columnNum The number of the column.
     */
    public AEColumn(long objRef, int columnNum)
    {
        // The node type is always VX_COLUMN.
        super(objRef, AENodeType.VX_COLUMN);
        m_columnNum = columnNum;
        // This check runs after the assignment and only when assertions are enabled. Otherwise a
        // negative number is stored and returned as given.
        assert (columnNum >= 0);
    }

    /**
     * Gets the number of the column. 
     * 
     * @return The number of the column.
     */
    public int getColumnNum()
    {
        return (m_columnNum);
    }

    /**
     * Gets the AENamedRelationExpr for the AEColumn.
     * 
     * @return The AENamedRelationalExpr for the AEColumn.
     */
    public AENamedRelationalExpr getNamedRelationalExpr()
    {
        // The wrapper is created on first use. Once it is set, every call returns the same
        // instance.
        if (null == m_namedRelExpr)
        {
            // The cast throws ClassCastException if the factory builds a node that is not an
            // AENamedRelationalExpr.
            m_namedRelExpr = (AENamedRelationalExpr)AENodeFactory
                .createNode(getNamedRelationalExpr(getObjRef()));
            assert null != m_namedRelExpr;
        }
        return m_namedRelExpr;
    }
    
    /**
     * Gets the number of the column. 
     * 
     * @param objRef A pointer to the AEColumn.
     * @return The number of the column.
     */
    final native static int getColumnNum(long objRef);

    /**
     * Gets the AENamedRelationalExpr for the AEColumn.
     * 
     * @param objRef A pointer to the AEColumn.
     * @return The AENamedRelationalExpr managed object reference.
     */
    private final native static long getNamedRelationalExpr(long objRef);
}
