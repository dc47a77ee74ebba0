/*
 * Base for nodes that expose result columns: the column count is read natively once, and each
 * column is wrapped in NativeColumnWrapper the first time its index is requested, then cached.
 */
package com.amazon.dsi.ext.aetree;

import com.amazon.dsi.dataengine.interfaces.IColumn;

/**
 * Base class for query operations in the AE tree.
 *
 */
public abstract class AEQueryOperation extends AENode {

    private int m_colCount = -1;
    private IColumn m_columns[] = null;

    public static void init() {}
    
    public AEQueryOperation(long objRef, AENodeType type) {
        super(objRef, type);
    }

    /**
     * The index must lie in 0..getColumnCount()-1; the array has that size, so other values throw
     * ArrayIndexOutOfBoundsException.
     */
    public IColumn getColumn(int index) {
        if ( null == m_columns ) {
            m_columns = new IColumn[getColumnCount()];
            // All columns are initially not instantiated
            for ( int i = 0; i < m_columns.length; i++ ) {
                m_columns[i] = null;
            }
        }
        if ( null == m_columns[index] ) {
            m_columns[index] = new NativeColumnWrapper(getColumn(getObjRef(), index));
        }
        return m_columns[index];
    }

    public int getColumnCount() {
        // -1 is the not-yet-read sentinel.
        if ( -1 == m_colCount ) {
            m_colCount = getColumnCount(getObjRef());
            assert -1 != m_colCount;
        }
        return m_colCount;
    }

    private final static native int getColumnCount(long objRef);
    private final static native long getColumn(long objRef, int index);
}
