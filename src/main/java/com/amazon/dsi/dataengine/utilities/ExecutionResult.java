package com.amazon.dsi.dataengine.utilities;

import com.amazon.dsi.dataengine.impl.DSIErrorResult;
import com.amazon.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.amazon.dsi.dataengine.interfaces.IResultSet;

/**
 * The result of one statement: an IResultSet, a DSISimpleRowCountResult or a DSIErrorResult.
 */
public class ExecutionResult
{
    private final Object m_result;
    private final ExecutionResultType m_type;
    private final boolean m_isResultSet;

    public ExecutionResult(IResultSet resultSet)
    {
        // Only these three kinds can be built, so getType tells how to cast getResult.
        this(resultSet, ExecutionResultType.RESULT_SET, true);
    }

    public ExecutionResult(DSISimpleRowCountResult rowCount)
    {
        this(rowCount, ExecutionResultType.ROW_COUNT, false);
    }

    /**
     * @param isResultSet True if the failed statement was to give a result set, false if a row
     *        count.
     */
    public ExecutionResult(DSIErrorResult error, boolean isResultSet)
    {
        // For an error, isResultSet records which kind of result failed, not that a result set
        // exists.
        this(error, ExecutionResultType.ERROR, isResultSet);
    }

    private ExecutionResult(Object result, ExecutionResultType type, boolean isResultSet)
    {
        m_result = result;
        m_type = type;
        m_isResultSet = isResultSet;
    }

    public Object getResult()
    {
        return m_result;
    }

    public ExecutionResultType getType()
    {
        return m_type;
    }

    /**
     * True for a result set, and for an error that stands in the place of one.
     */
    public boolean isResultSet()
    {
        return m_isResultSet;
    }
}
