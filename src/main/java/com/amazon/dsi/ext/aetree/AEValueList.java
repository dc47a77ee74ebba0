package com.amazon.dsi.ext.aetree;

/** A list of value expressions.  When accessing this node, you should call getChildCount() and getChild() and not
 * its base class counterparts. */
public final class AEValueList extends AENode
{
    /** See {@link com.amazon.dsi.CppClassWrapper#CppClassWrapper(long)}. */
    public AEValueList(long objRef)
    {
        // Only the node type is fixed here; every child is expected to be a value expression.
        super(objRef, AENodeType.VALUELIST);
    }
    
    /** Return the value expession at the specified index.
     * @param idx The index of the value expression.
     * @return The value expression at the specified index.
     */
    @Override
    public AEValueExpr getChild(int idx) 
    {
        // Narrows the base child to a value expression and throws ClassCastException if the native
        // tree holds anything else.
        return (AEValueExpr) super.getChild(idx);
    }
}
