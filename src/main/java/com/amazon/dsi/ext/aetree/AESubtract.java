package com.amazon.dsi.ext.aetree;

/** A subtract expression. */
public final class AESubtract extends AEBinaryValueExpr
{
    /** See {@link com.amazon.dsi.CppClassWrapper#CppClassWrapper(long)} */
    public AESubtract(long objRef)
    {
        // The node type is fixed to VX_SUBTRACT; the binary base class supplies the operands.
        super(objRef, AENodeType.VX_SUBTRACT);
    }
}
