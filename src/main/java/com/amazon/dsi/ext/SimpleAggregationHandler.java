/*
 * Converts aggregate arguments from the expression tree into literals or column numbers, so
 * subclasses never walk the tree. A literal argument goes to setAggregateLiteral, and a base-table
 * column goes to setAggregateColumn. Grouping accepts only columns, and any other expression
 * returns false. The expression-free setAggregateFn and createResult stay abstract.
 */
package com.amazon.dsi.ext;

import com.amazon.dsi.ext.aetree.AELiteral;
import com.amazon.dsi.ext.aetree.AENodeType;
import com.amazon.dsi.ext.aetree.AEValueExpr;
import com.amazon.dsi.ext.aetree.AggrFunctionID;

public abstract class SimpleAggregationHandler extends AbstractAggregationHandler
{

    /**
     * Sets an aggregate function on a table column.
     * 
     * @return True if the aggregation function was accepted.
     */
    public abstract boolean setAggregateColumn(
            AggrFunctionID fn,
            int colNum,
            boolean isDistinct);

    public abstract boolean setAggregateLiteral(
            AggrFunctionID fn,
            AELiteral literal,
            boolean isDistinct);

    /**
     * Sets a table column to group by.
     */
    public abstract boolean setGroupingColumn(int colNum);

    @Override
    public final boolean setAggregateFn(
            AggrFunctionID aggFnID, 
            AEValueExpr expr,
            boolean isDistinct)
    {
        if (expr.getNodeType().equals(AENodeType.VX_LITERAL))
        {
            return setAggregateLiteral(
                    aggFnID, 
                    (AELiteral)expr, 
                    isDistinct);
        }

        // Only the column number is passed on, and the table held in the ColumnRef is dropped.
        ColumnRef ref = ColumnRef.getTableColRef(expr);
        if (null != ref)
        {
            return setAggregateColumn(
                    aggFnID, 
                    ref.getColNumber(), 
                    isDistinct);
        }
        
        // Arithmetic, negated literals and columns of non-table sources all end here unhandled.
        return false;
    }
    
    @Override
    final public boolean setGroupingExpr(AEValueExpr expr)
    {
        ColumnRef ref = ColumnRef.getTableColRef(expr);
        if (null != ref)
        {
            // Grouping by a literal or computed expression is declined, because it yields no
            // ColumnRef.
            return setGroupingColumn(ref.getColNumber());
        }
        
        return false;
    }
}
