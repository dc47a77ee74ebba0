package com.amazon.dsi.ext.aetree;

/** An simple case expression. */
public class AESimpleCase extends AEValueExpr
{
    /** See {@link com.amazon.dsi.CppClassWrapper#CppClassWrapper(long)} */
    public AESimpleCase(long objRef)
    {
        // The node type is fixed here, so callers cannot tag this wrapper with any other kind.
        super(objRef, AENodeType.VX_SIMPLECASE);
    }
}
