package com.amazon.dsi.ext.aetree;

import com.amazon.dsi.ext.DSIExtResultSet;

/** A table valued expression.  For a user defined table function, this expression will have an expression
 * tree bound to it once it is rewritten. */
public final class AETable extends AENamedRelationalExpr
{
    /** See {@link com.amazon.dsi.CppClassWrapper} */
    public static void init() {}

    /** The DSIExtResultSet representing this table expression. */
    private DSIExtResultSet m_dsiTable = null;

    /** Creates a new AETable object.
     * @param objRef A reference to the native table node.
     * @param dsiTable The DSIExtResultSet generating this table.
     */
    public AETable(long objRef, DSIExtResultSet dsiTable)
    {
        // Node type is fixed to RX_TABLE regardless of how the result set was produced.
        super(objRef, AENodeType.RX_TABLE);

        m_dsiTable = dsiTable;
        // The result set is required; with assertions disabled a null is stored and later returned
        // by getDSITable().
        assert null != m_dsiTable;
    }
    
    /** @return The DSIExtResultSet representing this table expression. */
    public DSIExtResultSet getDSITable() { return m_dsiTable; }

    /** Returns the internal DSIExtResultSet table instance.
     * @param objRef the table object reference.
     * @return the DSIExtResultSet associate with the provided table reference, or <code>null</code>.
     */
    static final native DSIExtResultSet getDSITable(long objRef);
}
