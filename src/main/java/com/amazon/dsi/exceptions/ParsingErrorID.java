package com.amazon.dsi.exceptions;

/**
 * Subcodes of a ParsingException.
 */
public enum ParsingErrorID
{
    /** The text is not valid SQL. */
    SYNTAX_ERROR,
    /** The text is valid SQL that the engine does not support. */
    NOT_SUPPORTED;

    /**
     * The identifier is the ordinal, so new subcodes belong at the end.
     */
    public int getIdentifier()
    {
        return ordinal();
    }
}
