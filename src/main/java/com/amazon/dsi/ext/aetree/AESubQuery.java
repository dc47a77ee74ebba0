package com.amazon.dsi.ext.aetree;

/** SubQuery expression.  Represents a <SubQuery>. */
public class AESubQuery extends AENamedRelationalExpr
{
    /** See {@link com.amazon.dsi.CppClassWrapper} */
    public static void init() {}

    /** Is this subquery correlated?  Correlated subqueries contain references to columns not within the scope 
     * of the subquery, and will be executed once per row.  If false, the subquery will only execute once.   */
    private boolean m_isCorrelated = false;

    /** Is this subquery in the FROM clause?. */
    private boolean m_isInFromClause = false;

    /** Creates a new AESubQuery object.
     * @param objRef A reference to the native subquery node.
     * @param isCorrelated Whether the subquery is correlated.
     * @param isInFromClause Whether the subquery is in the FROM clause.
     */
    public AESubQuery(long objRef, boolean isCorrelated, boolean isInFromClause)
    {
        // Both flags are captured once at construction and never refreshed from the native node,
        // so later native changes are not seen here.
        super(objRef, AENodeType.RX_SUBQUERY);
        m_isCorrelated = isCorrelated;
        m_isInFromClause = isInFromClause;
    }
    
    /** Returns a relational expression.
     * @return The subquery operand. */
    public AERelationalExpr getOperand()
    {
        // Child 0 is assumed to be a relational expression; any other node type there fails with a
        // ClassCastException.
        return (AERelationalExpr) getChild(0);
    }

    /** Is this subquery correlated?  Correlated subqueries contain references to columns not within the scope 
     * of the subquery, and will be executed once per row.  If false, the subquery will only execute once.   
     * @return return <code>true</code> is the subquery is correlated, <code>false</code> otherwise.
     */
    public boolean isCorrelated() { return m_isCorrelated; }
    
    /** @return Is this subquery in the FROM clause?  */
    public boolean isInFromClause() { return m_isInFromClause;  }
    
    /** Returns <code>true</code> if the subquery is correlated.
     * @param objRef the subquery object reference.
     * @return <code>true</code> if the subquery is correlated, <code>false</code> otherwise.
     */
    static final native boolean isCorrelated(long objRef);

    /** Returns <code>true</code> if the subquery is in the from clause.
     * @param objRef the subquery object reference.
     * @return <code>true</code> if the subquery is in the from clause, <code>false</code> otherwise.
     */
    static final native boolean isInFromClause(long objRef);
}
