/*
 * Turns an expression node into a column number and its table, but only when the node is a column
 * of a base table node. Any other expression gives null, so callers can decline it.
 */
package com.amazon.dsi.ext;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.ext.aetree.AEColumn;
import com.amazon.dsi.ext.aetree.AENodeType;
import com.amazon.dsi.ext.aetree.AETable;
import com.amazon.dsi.ext.aetree.AEValueExpr;

public final class ColumnRef
{
    private int m_colNumber;
    /**
     * Declared as IResultSet, though the constructor only accepts a DSIExtResultSet.
     */
    private IResultSet m_table;
    
    public ColumnRef(int colNum, DSIExtResultSet table)
    {
        m_colNumber = colNum;
        m_table = table;
    }
    
    public int getColNumber()
    {
        return m_colNumber;
    }
    
    public IResultSet getTable()
    {
        return m_table;
    }
    
    public static final ColumnRef getTableColRef(AEValueExpr expr)
    {
        // Identify the column
        if (!expr.getNodeType().equals(AENodeType.VX_COLUMN))
        {
            // Literals and other non-column expressions stop here.
            return null;
        }
        
        AEColumn column = (AEColumn)expr;
        if (!column.getNamedRelationalExpr().getNodeType().equals(AENodeType.RX_TABLE))
        {
            // The column's relational source is not a table node, so there is no table to return.
            return null;
        }
        
        // Get the table object
        AETable relExpr = (AETable)column.getNamedRelationalExpr();
        DSIExtResultSet table = relExpr.getDSITable();
        // These asserts only run when assertions are enabled, so production code does not check
        // them.
        assert null != table;

        // Sanity-check the column number
        assert column.getColumnNum() >= 0;
        
        // All is well!
        return new ColumnRef(column.getColumnNum(), table);   
    }
};
