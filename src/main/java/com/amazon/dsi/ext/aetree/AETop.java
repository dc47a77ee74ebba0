package com.amazon.dsi.ext.aetree;

/** TOP expression.  Limits the rows of its operand. */
public final class AETop extends AERelationalExpr
{
    /** See {@link com.amazon.dsi.CppClassWrapper} */
    public static void init() {}

    /** True if this is a percent expression. */
    private final boolean m_isPercent;

    /** Creates a new AETop object.
     * @param objRef A reference to the native TOP node.
     * @param isPercent Whether the row count is a percentage.
     */
    public AETop(long objRef, boolean isPercent)
    {
        // The percent flag is copied once and not re-read from the native node.
        super(objRef, AENodeType.RX_TOP);
        m_isPercent = isPercent;
    }
    
    /** Returns a relational expression.
     * @return The operand. */
    public AEQueryOperation getOperand()
    {
        // Child 0 is the limited operand and child 1 the row count expression; swapping them
        // breaks both getters.
        return (AEQueryOperation) getChild(0);
    }

    /** Returns the value expression used for determining the number of rows.
     * @return The value expression.
     */
    public AEValueExpr getValueExpr() 
    {
        // When isPercent() is true this value is read as a percentage rather than a row count.
        return (AEValueExpr) getChild(1);
    }
    
    /** @return true if the top number is calculated as a percentage. */
    public boolean isPercent() { return m_isPercent; }

    /** Returns <code>true</code> if the TOP instance is a percent calculation.
     * @param objRef the TOP object reference.
     * @return <code>true</code> if the TOP instance is a percent calculation, <code>false</code> otherwise. 
     */
    static final native boolean isPercent(long objRef);
}
