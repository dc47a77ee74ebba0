package com.amazon.dsi.ext.aetree;

/** An subquery expression. */
public final class AEValueSubQuery extends AEValueExpr
{
    /** See {@link com.amazon.dsi.CppClassWrapper} */
    public static void init() {}

    /** Is this subquery correlated?  Correlated subqueries contain references to columns not within the scope 
     * of the subquery, and will be executed once per row.  If false, the subquery will only execute once.   */
    private boolean m_isCorrelated = false;
    
    /** See {@link com.amazon.dsi.CppClassWrapper#CppClassWrapper(long)} */
    public AEValueSubQuery(long objRef, boolean isCorrelated)
    {
        // Correlation is captured at construction; the native isCorrelated(long) is not consulted
        // by the instance getter.
        super(objRef, AENodeType.VX_SUBQUERY);
        m_isCorrelated = isCorrelated;
    }

    /** Is this subquery correlated?  Correlated subqueries contain references to columns not within the scope 
     * of the subquery, and will be executed once per row.  If false, the subquery will only execute once.   
     * @return return <code>true</code> is the subquery is correlated, <code>false</code> otherwise.
     */
    public boolean isCorrelated() { return m_isCorrelated; }

    /** Returns a relational expression.
     * @return The operand. */
    public AERelationalExpr getQueryExpr()
    {
        // Child 0 is the subquery body and must be relational.
        return (AERelationalExpr) getChild(0);
    }

    /** Returns <code>true</code> if the subquery is correlated.
     * @param objRef the subquery object reference.
     * @return <code>true</code> if the subquery is correlated, <code>false</code> otherwise.
     */
    static final native boolean isCorrelated(long objRef);
}
