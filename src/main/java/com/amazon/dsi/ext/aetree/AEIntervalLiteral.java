package com.amazon.dsi.ext.aetree;

/**
 * Represents an interval literal.
 * 
 */
@SuppressWarnings("serial") // Class not intended to be serializable.
public class AEIntervalLiteral extends AEValueExpr
{
    /**
     * The literal type from the underlying C++ object.
     */
    private LiteralType m_literalType = LiteralType.INVALID;

    /**
     * Used when a native method needs to be implemented to return a reference
     * to an object created in jni.cpp.
     */
    public static void init()
    {
    }

    /**
     * Main constructor. Creates an AEIntervalLiteral by wrapping a C++ AEIntervalLiteral
     * pointer.
     * 
     * @param objRef
     *        A pointer to the AEIntervalLiteral.
     * @param literalType
     *        The LiteralType of the interval literal.
     */
    public AEIntervalLiteral(long objRef, LiteralType literalType)
    {
        // The node type is always VX_INTERVAL_LITERAL, which is distinct from VX_LITERAL, so this
        // class is not an AELiteral.
        super(objRef, AENodeType.VX_INTERVAL_LITERAL);
        m_literalType = literalType;
        // This is enforced only when assertions are enabled. A null literalType makes this line
        // throw NullPointerException when they are.
        assert !m_literalType.equals(LiteralType.INVALID);
    }

    /**
     * Gets the literal type.
     * 
     * @return The literal type.
     */
    public final LiteralType getLiteralType()
    {
        // The type is fixed at construction and is not read again from native code.
        return m_literalType;
    }

    /**
     * Gets the literal string.
     * 
     * @return The literal string.
     */
    public final String getLiteralString()
    {
        // The string is not cached. Each call goes to native code and may return a new String.
        return getLiteralValue(getObjRef());
    }

    /**
     * Retrieves the literal type.
     * 
     * @param objRef
     *        A reference to the AEInterval Literal in C++.
     * 
     * @return The int value of the C++ AELiteral::LiteralType enum
     *         value.
     */
    final native static int getLiteralType(long objRef);

    /**
     * Retrieves the literal string value.
     * 
     * @param objRef
     *        A reference to the AEInterval Literal in C++.
     * 
     * @return The string representation of the literal as it was in the SQL tree.
     */
    private final native static String getLiteralValue(long objRef);
}
