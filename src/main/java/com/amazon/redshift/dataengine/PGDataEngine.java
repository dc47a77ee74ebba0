package com.amazon.redshift.dataengine;

import com.amazon.antlr4.sql.escaper.AbstractStoredProcedureHelper;
import com.amazon.antlr4.sql.escaper.NoOpJDBCReplacer;
import com.amazon.antlr4.sql.escaper.ProcessedStatement;
import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.dataengine.interfaces.IDataEngine;
import com.amazon.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.MetadataSourceID;
import com.amazon.dsi.dataengine.utilities.OrderType;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.redshift.client.PGClient;
import com.amazon.redshift.client.PGConnectionSettings;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.core.PGJDBCStatement;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.util.ArrayList;
import java.util.List;

/**
 * Data engine of a PGJDBCStatement: makes its query executors and metadata results.
 */
public class PGDataEngine implements IDataEngine
{
    private final PGJDBCStatement m_statement;

    private final PGClient m_client;

    private final AbstractStoredProcedureHelper m_spHelper;

    private final ILogger m_log;

    private final int m_socketTimeoutMS;

    /** True when the next executor sends its SQL text only at execution, without a prepare. */
    private boolean m_isDirectExecute = false;

    public PGDataEngine(
        PGJDBCStatement statement,
        PGClient client,
        PGConnectionSettings settings,
        AbstractStoredProcedureHelper spHelper,
        ILogger log,
        int socketTimeoutMS)
    {
        m_statement = statement;
        m_client = client;
        m_spHelper = spHelper;
        m_log = log;
        m_socketTimeoutMS = socketTimeoutMS;
    }

    @Override
    public IResultSet makeNewMetadataResult(
        MetadataSourceID sourceID,
        ArrayList<String> parameters,
        String escapeChar,
        String identifierQuote,
        boolean filterAsIdentifier) throws ErrorException
    {
        return makeNewMetadataResult(sourceID, parameters, escapeChar, identifierQuote, filterAsIdentifier, OrderType.NONE);
    }

    /**
     * No catalog query is written yet: every metadata source is refused as not implemented.
     */
    @Override
    public IResultSet makeNewMetadataResult(
        MetadataSourceID sourceID,
        ArrayList<String> parameters,
        String escapeChar,
        String identifierQuote,
        boolean filterAsIdentifier,
        OrderType order) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, sourceID, parameters, order);
        LogUtilities.logError("Metadata source " + sourceID + " is not implemented", m_log);
        throw DSIDriver.s_DSIMessages.createGeneralException(
            DSIMessageKey.NOT_IMPLEMENTED.name(), ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    /**
     * One statement gives a PGQueryExecutor, several (a multi-statement text) a PGBatchQueryExecutor
     * that keeps one row count per statement.
     */
    @Override
    public IQueryExecutor prepare(String sqlQuery) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, sqlQuery);
        m_statement.setExpectedResult(null);
        NoOpJDBCReplacer.EscaperResult escaped =
            PGEscaper.apply(sqlQuery, m_statement.isCallableStatement(), m_spHelper);
        List<ProcessedStatement> statements = escaped.getStatements();
        m_statement.sethasReturnQuestionMark(statements.get(0).hasReturnParameter());
        PGAbstractQueryExecutor executor = (1 < statements.size())
            ? new PGBatchQueryExecutor(escaped.getQuery(), statements, m_client, m_log, m_isDirectExecute,
                m_statement, m_socketTimeoutMS, true)
            : new PGQueryExecutor(statements.get(0), m_client, m_log, m_isDirectExecute, m_statement,
                m_socketTimeoutMS);
        setParameterOids(executor);
        return executor;
    }

    /**
     * An empty list gives an executor that runs nothing and has no results.
     */
    @Override
    public IQueryExecutor prepareBatch(List<String> sqlQueries) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, sqlQueries);
        m_statement.setExpectedResult(null);
        PGAbstractQueryExecutor executor = sqlQueries.isEmpty()
            ? new PGQueryExecutor(null, m_client, m_log, m_isDirectExecute, m_statement, m_socketTimeoutMS)
            : new PGBatchQueryExecutor(sqlQueries, m_client, m_log, m_isDirectExecute, m_statement,
                m_socketTimeoutMS, m_spHelper, true);
        setParameterOids(executor);
        return executor;
    }

    @Override
    public void setDirectExecute()
    {
        m_isDirectExecute = true;
    }

    /**
     * Parameter metadata needs the statement prepared on the server, so needing it ends direct
     * execution.
     */
    @Override
    public void setMetadataNeeded(boolean isNeeded)
    {
        m_isDirectExecute = !isNeeded;
    }

    /**
     * Gives the statement the parameter OIDs the server described for the prepared contexts (none
     * under direct execution).
     */
    private void setParameterOids(PGAbstractQueryExecutor executor)
    {
        List<Integer> oids = new ArrayList<>();
        for (PGMessagingContext context : executor.m_contexts)
        {
            oids.addAll(context.m_parameterOids);
        }
        m_statement.setparameterOID(oids.stream().mapToInt(Integer::intValue).toArray());
    }
}
