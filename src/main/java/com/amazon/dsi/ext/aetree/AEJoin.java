package com.amazon.dsi.ext.aetree;

/**
 * Represents a Join operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEJoin extends AEBinaryRelationalExpr
{   
    /**
     * The JoinType for the join.
     */
    private JoinType m_joinType = JoinType.INVALID;
    
    /**
     * The boolean expression for the join condition, or null if no join
     * condition. 
     */
    private AEBooleanExpr m_joinCond = null;
    
    /**
     * Used when a native method needs to be implemented to return a reference 
     * to an object created in jni.cpp.
     */
    public static void init()
    {        
    }
    
    /**
     * Main constructor. Creates an AEJoin by wrapping a C++ AEJoin pointer.
     * 
     * @param objRef A pointer to the AEJoin.
     * @param joinType The join type for the join.
     */
    public AEJoin(long objRef, JoinType joinType)
    {
        // The node type is always RX_JOIN, whatever join type is given.
        super(objRef, AENodeType.RX_JOIN);
        m_joinType = joinType;
        // This is enforced only when assertions are enabled. Without them, INVALID is stored and
        // returned by getJoinType().
        assert (!m_joinType.equals(JoinType.INVALID));
    }   
    
    /**
     * Gets the join type.
     * 
     * @return The join type for the join.
     */
    public JoinType getJoinType()
    {
        // The type is fixed at construction and is not read again from native code.
        return(m_joinType);
    }

    /**
     * Gets the join condition for this join, or null if no join condition.
     * 
     * @return the join condition for this join, or null if no join condition;
     */
    public AEBooleanExpr getJoinCond()
    {
        // The condition is wrapped once and then reused, so repeated calls return the same
        // AEBooleanExpr instance.
        if (null == m_joinCond)
        {
            // The cast throws ClassCastException if the factory builds a non-boolean node. If the
            // result is null and assertions are disabled, nothing is cached and the next call
            // queries native code again.
            m_joinCond = (AEBooleanExpr)AENodeFactory.createNode(getJoinCond(getObjRef()));
            assert null != m_joinCond;
        }
        return(m_joinCond);
    }

    /**
     * Returns the join condition for this join, or 0 if no join condition.
     * 
     * @param objRef A pointer to the AEJoin.
     * @return the join condition for this join, or 0 if no join condition.
     */
    final native static long getJoinCond(long objRef);

    /**
     * Gets the join type value.
     * 
     * @param objRef A pointer to the AEJoin.
     * @return The int value of the join type.
     */
    final native static int getJoinType(long objRef);
}
