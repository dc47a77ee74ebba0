package com.amazon.redshift.dataengine;

/**
 * Used for client side for further processing
 * SingleResult indicates a query with result set as result
 * SingleRowCount indicates it is DML that are expected to update rows
 *
 */
public enum ExpectedResult 
{
    /**
     * A query expected to return a result set rather than an update count.
     */
    SingleResult, 

    /**
     * SingleRowCount indicates it is DML that are expected to update rows
     */
    SingleRowCount
}
