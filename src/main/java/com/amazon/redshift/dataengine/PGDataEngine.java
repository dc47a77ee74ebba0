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
import com.amazon.redshift.dataengine.metadata.PGJDBCTypeInfoMetadataSource;
import com.amazon.redshift.dataengine.metadata.PGMetadataSourceResultSet;
import com.amazon.redshift.dataengine.metadata.PGMetadatSourceFromQuery;
import com.amazon.redshift.dataengine.metadata.PGTablePrivilegesMetadatSourceFromQuery;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.amazon.dsi.dataengine.utilities.MetadataSourceColumnTag.*;

/**
 * Data engine of a PGJDBCStatement: makes its query executors and metadata results.
 */
public class PGDataEngine implements IDataEngine
{
    /** The catalog queries of metadata.sql by MetadataSourceID name. */
    private static final Map<String, String> s_queries = loadQueries();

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
        // The order is only logged by the six-argument overload, so passing NONE changes nothing.
        return makeNewMetadataResult(sourceID, parameters, escapeChar, identifierQuote, filterAsIdentifier, OrderType.NONE);
    }

    /**
     * Runs the catalog query of the source with the parameters (null for no filter); table
     * privileges are expanded from each table's access list, and the type info rows are the
     * driver's own. The rows come in the JDBC order whatever the order asked, and the patterns
     * use the server's LIKE escape, the backslash the connection gives as its search string
     * escape.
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
        switch (sourceID)
        {
            case TYPE_INFO:
                return new PGMetadataSourceResultSet(new PGJDBCTypeInfoMetadataSource(m_log), DATA_TYPE_NAME,
                    DATA_TYPE, COLUMN_SIZE, LITERAL_PREFIX, LITERAL_SUFFIX, CREATE_PARAM, NULLABLE, CASE_SENSITIVE,
                    SEARCHABLE, UNSIGNED_ATTRIBUTE, FIXED_PREC_SCALE, AUTO_UNIQUE, LOCAL_TYPE_NAME, MINIMUM_SCALE,
                    MAXIMUM_SCALE, SQL_DATA_TYPE, SQL_DATETIME_SUB, NUM_PREC_RADIX);
            case TABLE_PRIVILEGES:
                return new PGMetadataSourceResultSet(
                    new PGTablePrivilegesMetadatSourceFromQuery(query(sourceID, parameters), m_log),
                    CATALOG_NAME, SCHEMA_NAME, TABLE_NAME, GRANTOR, GRANTEE, PRIVILEGE, ISGRANTABLE);
            // Schema-only runs the catalog-and-schema query with both parameters NULL, whatever
            // parameters were passed.
            case SCHEMA_ONLY:
                return new PGMetadatSourceFromQuery(
                    sourceID, query(MetadataSourceID.CATALOG_SCHEMA_ONLY, Arrays.asList(null, null)), 0, m_log);
            default:
                return new PGMetadatSourceFromQuery(sourceID, query(sourceID, parameters), 0, m_log);
        }
    }

    /**
     * One statement gives a PGQueryExecutor, several (a multi-statement text) a PGBatchQueryExecutor
     * that keeps one row count per statement.
     */
    @Override
    public IQueryExecutor prepare(String sqlQuery) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log, sqlQuery);
        // Cleared before escaping, so an expected result left by an earlier statement does not
        // carry over.
        m_statement.setExpectedResult(null);
        NoOpJDBCReplacer.EscaperResult escaped =
            PGEscaper.apply(sqlQuery, m_statement.isCallableStatement(), m_spHelper);
        List<ProcessedStatement> statements = escaped.getStatements();
        // Only the first statement's return parameter counts; the escaper is relied on to give at
        // least one statement.
        m_statement.sethasReturnQuestionMark(statements.get(0).hasReturnParameter());
        PGAbstractQueryExecutor executor = (1 < statements.size())
            ? new PGBatchQueryExecutor(escaped.getQuery(), statements, m_client, m_log, m_isDirectExecute,
                m_statement, m_socketTimeoutMS, true)
            : new PGQueryExecutor(statements.get(0), m_client, m_log, m_isDirectExecute, m_statement,
                m_socketTimeoutMS);
        // Done after construction, since the constructors prepare the statements and fill the
        // contexts the OIDs come from.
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
        // A null statement makes the executor skip the prepare and return from execute at once.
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
        // Holds for the executors made from now on, until setMetadataNeeded(true) is called.
        m_isDirectExecute = true;
    }

    /**
     * Parameter metadata needs the statement prepared on the server, so needing it ends direct
     * execution.
     */
    @Override
    public void setMetadataNeeded(boolean isNeeded)
    {
        // This is also the way back: passing false here turns direct execution on.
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
            // Taken in context order, so with several statements the OIDs follow each other as the
            // statements do.
            oids.addAll(context.m_parameterOids);
        }
        m_statement.setparameterOID(oids.stream().mapToInt(Integer::intValue).toArray());
    }

    /**
     * @return The answer of the source's catalog query, its $n the parameters.
     */
    private PGMessagingContext query(MetadataSourceID sourceID, List<String> parameters) throws ErrorException
    {
        // Keyed by the enum constant's name, which is also the header name in metadata.sql.
        String sql = s_queries.get(sourceID.name());
        if (null == sql)
        {
            LogUtilities.logError("Metadata source " + sourceID + " has no catalog query", m_log);
            throw DSIDriver.s_DSIMessages.createGeneralException(
                DSIMessageKey.NOT_IMPLEMENTED.name(), ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
        // One value per $n, in order; a null parameter is bound as SQL NULL.
        byte[][] values = new byte[parameters.size()][];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = (null == parameters.get(i)) ? null : parameters.get(i).getBytes(StandardCharsets.UTF_8);
        }
        return m_client.directExecute(sql, values, m_statement.getWarningListener());
    }

    /**
     * Reads metadata.sql: each text under its "-- NAME" line, with {NAME} replaced by the text
     * read before under that name.
     */
    private static Map<String, String> loadQueries()
    {
        Map<String, String> queries = new HashMap<String, String>();
        Pattern part = Pattern.compile("\\{([A-Z_]+)}");
        // The resource is looked up in this class's package directory and read once, when the
        // class loads.
        try (InputStream in = PGDataEngine.class.getResourceAsStream("metadata.sql"))
        {
            // Each "-- " at the start of a line opens a new entry, so a query text must not hold a
            // line of its own starting with "-- ". The entry's name is the rest of that line.
            for (String text : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("(?m)^-- "))
            {
                int end = text.indexOf('\n');
                // Pieces with no newline or an empty name are skipped, such as the empty piece
                // before the file's first header.
                if (0 < end)
                {
                    // A {NAME} must name an entry defined earlier in the file: a later or unknown
                    // name gives null, and quoteReplacement throws on it. quoteReplacement keeps
                    // the $1 and backslashes of the inserted text literal instead of reading them
                    // as group references.
                    queries.put(text.substring(0, end), part.matcher(text.substring(end + 1))
                        .replaceAll(m -> Matcher.quoteReplacement(queries.get(m.group(1)))));
                }
            }
        }
        catch (IOException e)
        {
            // A static initializer cannot throw the checked exception, so it is wrapped; the class
            // then fails to initialize.
            throw new UncheckedIOException(e);
        }
        return queries;
    }
}
