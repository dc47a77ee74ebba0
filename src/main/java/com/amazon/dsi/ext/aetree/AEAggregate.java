package com.amazon.dsi.ext.aetree;

/**
 * Represents an Aggregation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEAggregate extends AEUnaryRelationalExpr
{   
    /**
     * Main constructor. Creates an AEAggregate by wrapping a C++ AEAggregate pointer.
     * 
     * @param objRef A pointer to the AEAggregate.
     */
    public AEAggregate(long objRef)
    {
        super(objRef, AENodeType.RX_AGGREGATE);
    } 
    
    /**
     * Gets the grouping columns List.
     * 
     * @return The grouping columns List.
     */
    public AEValueList getGroupingList()
    {
        // Child 2 holds the grouping columns, so this node is expected to have at least three
        // children. The cast throws ClassCastException if child 2 is not an AEValueList.
        return (AEValueList)getChild(2);
    } 
    
    /**
     * Checks if this relation has a grouping list.
     * 
     * @return Returns true if this relation has a grouping list, otherwise false.
     */
    public boolean hasGroupingList()
    {
        // This goes through getChild(2), so a node with fewer than three children throws
        // IndexOutOfBoundsException rather than returning false.
        return (null != getGroupingList());
    }
    
    /**
     * Gets the aggregation columns List.
     * 
     * @return The aggregation columns List.
     */
    public AEValueList getAggregationList()
    {
        // Child 1 holds the aggregation columns. Child 0 is not read by this class.
        return (AEValueList)getChild(1);
    } 
    
}
