package com.amazon.dsi.ext.aetree;

/**
 * Represents a Comparison operation.
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public final class AEComparison extends AEBooleanExpr
{
    /**
     * The ComparisonType for the comparison.
     */
    private ComparisonType m_compType = ComparisonType.INVALID;
    
    /**
     * Used when a native method needs to be implemented to return a reference 
     * to an object created in jni.cpp.
     */
    public static void init()
    {        
    }
    
    /**
     * Main constructor. Creates an AEComparison by wrapping a C++ AEComparison pointer.
     * 
     * @param objRef A pointer to the AEComparison.
     * @param compType The ComparisonType for the comparison.
     */
    public AEComparison(long objRef, ComparisonType compType)
    {
        // The node type is always BX_COMPARISON, whatever comparison type is given.
        super(objRef, AENodeType.BX_COMPARISON);
        m_compType = compType;
        // This is enforced only when assertions are enabled. Without them, any value, including
        // INVALID, is stored.
        assert (!m_compType.equals(ComparisonType.INVALID));
    }
    
    /**
     * Gets the ComparisonType.
     * 
     * @return The ComparisonType.
     */
    public final ComparisonType getComparisonType()
    {
        return(m_compType);
    }
    
    /**
     * Gets the left operand.
     * 
     * @return The left operand.
     */
    public final AEValueList getLeftOperand()
    {
        // Both operands are value lists, not single value expressions. Child 0 must be an
        // AEValueList or the cast fails.
        return((AEValueList)getChild(0));
    }
    
    /**
     * Gets the right operand.
     * 
     * @return The right operand.
     */
    public final AEValueList getRightOperand()
    {
        // Child 1 must also be an AEValueList. Repeated calls return the same cached wrapper.
        return((AEValueList)getChild(1));
    }
    
    /**
     * Gets the Comparison Type.
     * 
     * @param objRef A pointer to the AEComparison.
     * @return The Comparison Type.
     */
    final native static int getComparisonType(long objRef);
}
