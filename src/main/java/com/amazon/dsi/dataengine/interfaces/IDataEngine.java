package com.amazon.dsi.dataengine.interfaces;

import com.amazon.dsi.dataengine.utilities.MetadataSourceID;
import com.amazon.dsi.dataengine.utilities.OrderType;
import com.amazon.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.List;

/**
 * Prepares queries and answers catalog requests for one statement.
 */
public interface IDataEngine
{
    /**
     * Returns the rows of a catalog request, in no particular order.
     *
     * @param parameters The request's arguments, in the order of the DatabaseMetaData call.
     * @param escapeChar The escape character of the search patterns.
     * @param identifierQuote The identifier quote string.
     * @param filterAsIdentifier True to match the arguments as identifiers, not patterns.
     */
    IResultSet makeNewMetadataResult(
        MetadataSourceID sourceID,
        ArrayList<String> parameters,
        String escapeChar,
        String identifierQuote,
        boolean filterAsIdentifier) throws ErrorException;

    /**
     * Same as above, with the rows sorted as order asks.
     */
    IResultSet makeNewMetadataResult(
        MetadataSourceID sourceID,
        ArrayList<String> parameters,
        String escapeChar,
        String identifierQuote,
        boolean filterAsIdentifier,
        OrderType order) throws ErrorException;

    /**
     * Returns an executor for one query; its parameters, execution and results all go through that
     * executor.
     */
    IQueryExecutor prepare(String sqlQuery) throws ErrorException;

    /**
     * The queries of the list run as one batch through a single executor.
     */
    IQueryExecutor prepareBatch(List<String> sqlQueries) throws ErrorException;

    /**
     * The next query is executed at once, without a separate prepare.
     */
    void setDirectExecute();

    /**
     * Tells whether result metadata is needed before execution.
     */
    void setMetadataNeeded(boolean isNeeded);
}
