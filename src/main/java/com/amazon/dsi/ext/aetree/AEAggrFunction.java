package com.amazon.dsi.ext.aetree;

/**
 * Represents an aggregation function.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEAggrFunction extends AEValueExpr
{   
    /**
     * The ID of the aggregation function.
     */
    private AggrFunctionID m_aggrFnID = AggrFunctionID.INVALID;

    /**
     * Whether DISTINCT is present in the aggregation function.
     */
    private boolean m_isDistinct = false;

    /**
     * Used when a native method needs to be implemented to return a reference to an object created in jni.cpp.
     */
    public static void init()
    {        
    }
    
    /**
     * Main constructor. Creates an AEAggrFunction by wrapping a C++ AEAggrFunction pointer.
     * 
     * @param objRef A pointer to the AEAggrFunction.
     * @param fID The ID of the aggregation function.
     * @param isDistinct Is DISTINCT present in the aggregation function.
     */
    public AEAggrFunction(long objRef, AggrFunctionID fID, boolean isDistinct)
    {
        // The node type is always VX_AGGR_FN. The native getters below take an object reference
        // directly, so the factory reads both values with them before construction.
        super(objRef, AENodeType.VX_AGGR_FN);
        m_aggrFnID = fID;
        m_isDistinct = isDistinct;
    }

    /**
     * Gets the ID of the aggregation function.
     * 
     * @return The ID of the aggregation function.
     */
    public AggrFunctionID getAggrFnID()
    {
        return m_aggrFnID;
    }

    /**
     * Returns true if DISTINCT is present in the aggregation function.
     * 
     * @return true if DISTINCT is present in the aggregation function.
     */
    public boolean isDistinct()
    {
        return m_isDistinct;
    }
    
    /**
     * Gets the ID for the function represented by the invoking AEAggrFunction.
     * 
     * @return The ID for the function represented by the invoking AEAggrFunction.
     */
    final native static int getFunctionID(long objRef); 
    
    /**
     * Returns true if DISTINCT is present in the function.
     * 
     * @return true if DISTINCT is present in the function.
     */
    final native static boolean isDistinctSet(long objRef);
}
