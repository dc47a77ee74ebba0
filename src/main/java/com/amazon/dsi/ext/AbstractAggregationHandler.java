package com.amazon.dsi.ext;

import com.amazon.dsi.ext.aetree.AEValueExpr;
import com.amazon.dsi.ext.aetree.AggrFunctionID;

/**
 * Base for handlers that take aggregate functions and grouping expressions, then build a result
 * from them in createResult.
 */
public abstract class AbstractAggregationHandler
{
    public abstract boolean setAggregateFn(
            AggrFunctionID fn,
            AEValueExpr expr,
            boolean isDistinct);
    
    public abstract boolean setAggregateFn(AggrFunctionID fn);
    
    public abstract boolean setGroupingExpr(AEValueExpr expr);
    
    /**
     * Create and return a DSIExtResultSet based on the arguments set so far
     */
    public abstract DSIExtResultSet createResult();
};
