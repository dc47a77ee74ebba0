package com.amazon.dsi.dataengine.utilities;

public enum ExecutionResultType
{
    /**
     * Pairs with an IResultSet; ROW_COUNT pairs with a DSISimpleRowCountResult.
     */
    RESULT_SET,
    ROW_COUNT,
    /** The statement failed; the error takes the place of its result. */
    ERROR
}
