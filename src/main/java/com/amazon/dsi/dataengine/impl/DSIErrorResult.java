package com.amazon.dsi.dataengine.impl;

import com.amazon.support.exceptions.ErrorException;

/**
 * The result of a statement that failed: the error stands in the place of its result.
 */
public class DSIErrorResult
{
    /**
     * Held as a value; this class never throws it.
     */
    private final ErrorException m_error;

    public DSIErrorResult(ErrorException error)
    {
        m_error = error;
    }

    public ErrorException getError()
    {
        return m_error;
    }
}
