package com.amazon.dsi.ext;

import com.amazon.dsi.ext.aetree.JoinType;

/**
 * Default factory that hands out no handlers; subclasses override the methods for the operations
 * they can push down.
 */
public class OperationHandlerFactory
{
    /**
     * Creates a handler for filter clauses on a table.
     * 
     * @param table
     *            The table to query.
     * @return An optional clause handler. Can return null.
     */
    public AbstractBooleanExprHandler createFilterHandler(DSIExtResultSet table)
    {
        return null;
    }

    /**
     * Creates a handler for a join, converting the join type code to a
     * JoinType. Returns null for an invalid join type.
     * 
     * @param left
     * @param right
     * @param joinTypeCode
     * @return An optional clause handler. Can return null.
     */
    final public AbstractBooleanExprHandler createJoinHandler(
            DSIExtResultSet left,
            DSIExtResultSet right,
            int joinTypeCode)
    {
        // Converts the raw code first so overrides only ever see a valid JoinType.
        JoinType joinType = JoinType.getType(joinTypeCode);
        // Unknown codes return null, which means no handler, instead of reaching the typed
        // overload.
        if (JoinType.INVALID.equals(joinType))
        {
            return null;
        }
        return createJoinHandler(left, right, joinType);
    }
    
    /**
     * Creates a handler for a join of the given type.
     * 
     * @param left
     * @param right
     * @param joinType
     * @return An optional clause handler. Can return null.
     */
    public AbstractBooleanExprHandler createJoinHandler(
            DSIExtResultSet left,
            DSIExtResultSet right,
            JoinType joinType)
    {
        return null;
    }
    
    /**
     * Creates a handler for aggregation on a table.
     * 
     * @param table 
     *            The table to query.
     * @return An optional aggregation handler. Can return null.
     */
    public AbstractAggregationHandler createAggregationHandler(
            DSIExtResultSet table)
    {
        return null;
    }
}
