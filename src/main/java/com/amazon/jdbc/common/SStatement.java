package com.amazon.jdbc.common;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.dataengine.impl.DSIErrorResult;
import com.amazon.dsi.dataengine.impl.DSISimpleRowCountResult;
import com.amazon.dsi.dataengine.interfaces.IDataEngine;
import com.amazon.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.ExecutionContext;
import com.amazon.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.dsi.dataengine.utilities.ExecutionResultType;
import com.amazon.dsi.dataengine.utilities.ExecutionResults;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.utilities.WrapperUtilities;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.JDBCVersion;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * java.sql.Statement over a DSI statement. SQL text is prepared by the statement's data engine
 * and run by the query executor it gives; the results are walked one at a time. The data engine
 * translates the JDBC escapes itself.
 */
public abstract class SStatement implements Statement
{
    /**
     * The result an execution must give: any, a result set, or a row count.
     */
    public enum ThrowCondition
    {
        None,
        SingleResult,
        SingleRowCount
    }

    /**
     * A batch of SQL texts, or of parameter sets of one prepared query.
     */
    public enum BatchType
    {
        MULTI_STATEMENT,
        MULTI_PARAM_SET
    }

    /** DSI statement properties: the maximum row count, the query timeout and the fetch size. */
    private static final int MAX_ROWS = 2;

    private static final int QUERY_TIMEOUT = 3;

    static final int FETCH_SIZE = 6;

    protected final IStatement m_statement;

    protected final ILogger m_logger;

    protected final SWarningListener m_warningListener;

    /**
     * The executor of the last execution; cancel() reaches it from another thread.
     */
    protected volatile IQueryExecutor m_queryExecutor;

    protected JDBCVersion m_jdbcVersion;

    protected boolean m_closeOnCompletion;

    /**
     * The result sets of the last execution, closed by the next one and by close().
     */
    protected List<ResultSet> m_resultSets = new ArrayList<>();

    private final SConnection m_parentConnection;

    private IDataEngine m_dataEngine;

    private Iterator<ExecutionResult> m_results;

    private ResultSet m_currentResultSet;

    private long m_updateCount = -1;

    private final List<String> m_batch = new ArrayList<>();

    private volatile boolean m_isClosed;

    private boolean m_isPoolable;

    private int m_maxFieldSize;

    private int m_resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;

    private int m_resultSetHoldability = ResultSet.CLOSE_CURSORS_AT_COMMIT;

    /**
     * @param defaultFetchSize The rows fetched per block until setFetchSize changes it.
     */
    protected SStatement(IStatement statement, SConnection parentConnection, int defaultFetchSize)
    {
        m_statement = statement;
        m_parentConnection = parentConnection;
        m_logger = statement.getLog();
        SWarningListener connectionListener = parentConnection.getWarningListener();
        // The statement gets a listener of its own, with the connection's message source and
        // locale. Its warnings therefore stay apart from the connection's.
        m_warningListener = new SWarningListener(connectionListener.getMessageSource(), connectionListener.getLocale());
        statement.registerWarningListener(m_warningListener);
        try
        {
            // A negative default is raised to 0. A failure here is only logged, so building the
            // statement never fails on the fetch size.
            setProperty(FETCH_SIZE, Variant.TYPE_UINT32, Math.max(0, defaultFetchSize));
        }
        catch (Exception e)
        {
            LogUtilities.logError(e, m_logger);
        }
    }

    @Override
    public void addBatch(String sql) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, sql);
        checkIfOpen();
        m_batch.add(sql);
    }

    /**
     * Asks the running execution, if any, to stop; called from another thread than the one
     * executing.
     */
    @Override
    public void cancel() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // The volatile field is read once. A concurrent closeExecutor that sets it to null cannot
        // strike between the check and the call.
        IQueryExecutor executor = m_queryExecutor;
        try
        {
            if (null != executor)
            {
                executor.cancelExecute();
            }
        }
        catch (ErrorException e)
        {
            throw toSQLException(e);
        }
    }

    @Override
    public void clearBatch() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        m_batch.clear();
    }

    @Override
    public void clearWarnings() throws SQLException
    {
        checkIfOpen();
        m_warningListener.clearWarnings();
    }

    /**
     * Closes the result sets, the executor and the DSI statement.
     */
    @Override
    public synchronized void close() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        if (m_isClosed)
        {
            return;
        }
        // Set first, so a second close returns at once. Results close before the executor and the
        // executor before the DSI statement.
        m_isClosed = true;
        closeResults();
        closeExecutor();
        m_statement.close();
    }

    @Override
    public synchronized boolean execute(String sql) throws SQLException
    {
        return runSql(sql, ThrowCondition.None, false);
    }

    @Override
    public synchronized boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        return runSql(sql, ThrowCondition.None, Statement.NO_GENERATED_KEYS != autoGeneratedKeys);
    }

    @Override
    public synchronized boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        // Asking for key columns by index or name always counts as asking for keys.
        return runSql(sql, ThrowCondition.None, true);
    }

    @Override
    public synchronized boolean execute(String sql, String[] columnNames) throws SQLException
    {
        return runSql(sql, ThrowCondition.None, true);
    }

    @Override
    public synchronized int[] executeBatch() throws SQLException
    {
        return toIntCounts(executeStatementBatch());
    }

    @Override
    public synchronized long[] executeLargeBatch() throws SQLException
    {
        return executeStatementBatch();
    }

    @Override
    public synchronized long executeLargeUpdate(String sql) throws SQLException
    {
        return executeAnyUpdate(sql);
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        return update(sql, Statement.NO_GENERATED_KEYS != autoGeneratedKeys);
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        return update(sql, true);
    }

    @Override
    public synchronized long executeLargeUpdate(String sql, String[] columnNames) throws SQLException
    {
        return update(sql, true);
    }

    @Override
    public synchronized ResultSet executeQuery(String sql) throws SQLException
    {
        runSql(sql, ThrowCondition.SingleResult, false);
        // runSql has already thrown if the first result was not a result set.
        return m_currentResultSet;
    }

    @Override
    public synchronized int executeUpdate(String sql) throws SQLException
    {
        return toIntCount(executeAnyUpdate(sql));
    }

    @Override
    public synchronized int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        return toIntCount(update(sql, Statement.NO_GENERATED_KEYS != autoGeneratedKeys));
    }

    @Override
    public synchronized int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        return toIntCount(update(sql, true));
    }

    @Override
    public synchronized int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        return toIntCount(update(sql, true));
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        checkIfOpen();
        return m_parentConnection;
    }

    /**
     * The direction is always forward: the result sets are forward only.
     */
    @Override
    public int getFetchDirection() throws SQLException
    {
        checkIfOpen();
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public int getFetchSize() throws SQLException
    {
        // The stored value came from an int of at least 0, so the cast keeps it.
        return (int) getLongProperty(FETCH_SIZE);
    }

    /**
     * Generated keys are not returned by the data engine.
     */
    @Override
    public ResultSet getGeneratedKeys() throws SQLException
    {
        checkIfOpen();
        throw notCapable();
    }

    @Override
    public long getLargeMaxRows() throws SQLException
    {
        return getLongProperty(MAX_ROWS);
    }

    @Override
    public long getLargeUpdateCount() throws SQLException
    {
        return getAnyUpdateCount();
    }

    @Override
    public int getMaxFieldSize() throws SQLException
    {
        checkIfOpen();
        return m_maxFieldSize;
    }

    @Override
    public int getMaxRows() throws SQLException
    {
        return toIntCount(getLongProperty(MAX_ROWS));
    }

    @Override
    public synchronized boolean getMoreResults() throws SQLException
    {
        return getMoreResults(Statement.CLOSE_CURRENT_RESULT);
    }

    /**
     * Moves to the next result; current tells what becomes of the result sets already open.
     */
    @Override
    public synchronized boolean getMoreResults(int current) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, current);
            checkIfOpen();
            switch (current)
            {
                case Statement.CLOSE_CURRENT_RESULT:
                    // Only the current result set is closed; earlier ones kept open stay open.
                    close((null == m_currentResultSet)
                        ? Collections.emptyList() : Collections.singletonList(m_currentResultSet));
                    break;
                case Statement.CLOSE_ALL_RESULTS:
                    close(m_resultSets);
                    break;
                case Statement.KEEP_CURRENT_RESULT:
                    break;
                default:
                    // An unknown value throws before the next result is read, so the position does
                    // not change.
                    throw invalidValue("current", current);
            }
            // False both for a row count and at the end; getUpdateCount tells them apart (-1 at
            // the end).
            return moveToNextResult();
        }
        catch (Exception e)
        {
            throw toSQLException(e);
        }
    }

    @Override
    public int getQueryTimeout() throws SQLException
    {
        return (int) getLongProperty(QUERY_TIMEOUT);
    }

    @Override
    public ResultSet getResultSet() throws SQLException
    {
        checkIfOpen();
        return m_currentResultSet;
    }

    @Override
    public int getResultSetConcurrency() throws SQLException
    {
        checkIfOpen();
        return m_resultSetConcurrency;
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        checkIfOpen();
        return m_resultSetHoldability;
    }

    /**
     * Result sets are forward only.
     */
    @Override
    public int getResultSetType() throws SQLException
    {
        checkIfOpen();
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public int getUpdateCount() throws SQLException
    {
        return toIntCount(getAnyUpdateCount());
    }

    @Override
    public SQLWarning getWarnings() throws SQLException
    {
        checkIfOpen();
        return m_warningListener.getWarnings();
    }

    @Override
    public boolean isClosed() throws SQLException
    {
        return m_isClosed;
    }

    @Override
    public boolean isPoolable() throws SQLException
    {
        checkIfOpen();
        return m_isPoolable;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    /**
     * Positioned updates are not served, so the name is not used.
     */
    @Override
    public void setCursorName(String name) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, name);
        checkIfOpen();
    }

    /**
     * The data engine always translates the JDBC escapes, so the setting changes nothing.
     */
    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, enable);
        checkIfOpen();
    }

    /**
     * A hint only: rows are always fetched forward.
     */
    @Override
    public void setFetchDirection(int direction) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, direction);
        checkIfOpen();
        // The three JDBC directions are accepted and none is stored.
        if (ResultSet.FETCH_FORWARD != direction && ResultSet.FETCH_REVERSE != direction
            && ResultSet.FETCH_UNKNOWN != direction)
        {
            throw toSQLException(invalidValue("direction", direction));
        }
    }

    @Override
    public void setFetchSize(int rows) throws SQLException
    {
        setNonNegativeProperty(FETCH_SIZE, Variant.TYPE_UINT32, rows, "fetchSize");
    }

    @Override
    public void setLargeMaxRows(long max) throws SQLException
    {
        setAnyMaxRows(max);
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, max);
        checkIfOpen();
        if (0 > max)
        {
            throw toSQLException(invalidValue("maxFieldSize", max));
        }
        // Only stored and reported; nothing here applies it to data.
        m_maxFieldSize = max;
    }

    @Override
    public void setMaxRows(int max) throws SQLException
    {
        setAnyMaxRows(max);
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException
    {
        checkIfOpen();
        m_isPoolable = poolable;
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException
    {
        setNonNegativeProperty(QUERY_TIMEOUT, Variant.TYPE_UINT32, seconds, "queryTimeout");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    public SConnection getParentConnection()
    {
        return m_parentConnection;
    }

    /**
     * Sets the concurrency and holdability of the result sets, as the connection was asked.
     */
    void setCursorOptions(int concurrency, int holdability)
    {
        m_resultSetConcurrency = concurrency;
        m_resultSetHoldability = holdability;
    }

    protected ILogger getLogger()
    {
        return m_logger;
    }

    protected SWarningListener getWarningListener()
    {
        return m_warningListener;
    }

    /**
     * @throws SQLException If the statement is closed.
     */
    protected void checkIfOpen() throws SQLException
    {
        if (m_isClosed)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.STATEMENT_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
    }

    /**
     * Called with the result the execution of sql must give, before the executor runs; a
     * subclass may hand the expectation to the data engine. The result is checked after the run
     * in any case.
     */
    protected void checkCondition(String sql, ThrowCondition condition) throws ErrorException, SQLException
    {
    }

    protected boolean createsUpdatableResults()
    {
        return ResultSet.CONCUR_UPDATABLE == m_resultSetConcurrency;
    }

    protected ResultSet createResultSet(ExecutionResult result) throws SQLException
    {
        // The fetch size is read from the DSI statement property at the time each result set is
        // made.
        return createResultSet((IResultSet) result.getResult(), createsUpdatableResults(), getFetchSize());
    }

    protected abstract ResultSet createResultSet(IResultSet resultSet, boolean isUpdatable, int fetchSize)
        throws SQLException;

    /**
     * Runs the batch of SQL texts; its results are then those of the query executor.
     */
    protected void executeAnyBatch() throws SQLException, ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        beginExecution();
        // The previous executor is closed before a new one replaces it.
        closeExecutor();
        IDataEngine engine = getDataEngine();
        engine.setDirectExecute();
        // The executor gets a copy. The batch is cleared before the run, so a failed run is not
        // repeated by the next executeBatch.
        m_queryExecutor = engine.prepareBatch(new ArrayList<>(m_batch));
        m_batch.clear();
        m_queryExecutor.execute(noParameters(), m_warningListener);
    }

    /**
     * @return The row count of sql, 0 when it gives none.
     */
    protected long executeAnyUpdate(String sql) throws SQLException
    {
        return update(sql, false);
    }

    protected long getAnyUpdateCount() throws SQLException
    {
        checkIfOpen();
        return m_updateCount;
    }

    protected void setAnyMaxRows(long max) throws SQLException
    {
        // The data engine reads the limit as an int.
        setNonNegativeProperty(MAX_ROWS, Variant.TYPE_INT64, Math.min(max, Integer.MAX_VALUE), "maxRows");
    }

    /**
     * @return True if sql starts with INSERT, after blanks and comments.
     */
    protected static boolean isInsertStatement(String sql)
    {
        String text = sql.replaceFirst("^(\\s|--[^\\n]*(\\n|$)|/\\*(?s:.*?)\\*/)*", "");
        return text.regionMatches(true, 0, "insert", 0, 6);
    }

    /**
     * Turns the results of a batch into its row counts: one per entry, EXECUTE_FAILED for a
     * parameter set whose values could not be used and for a failed statement, up to the first
     * parameter set that failed to run.
     *
     * @param results The executor's results, or null when nothing ran.
     * @param conversionErrors Per parameter set, the error of its values or null.
     * @throws BatchUpdateException With the counts so far, if any entry failed.
     */
    protected long[] processLargeBatchResults(
        ExecutionResults results, List<SQLException> conversionErrors, BatchType type) throws SQLException
    {
        Iterator<ExecutionResult> resultItr =
            (null == results) ? Collections.<ExecutionResult>emptyIterator() : results.getResultItr();
        List<SQLException> errors = new ArrayList<>();
        List<Long> counts = new ArrayList<>();
        for (int entry = 0; ; entry++)
        {
            // A parameter set whose values failed conversion takes an entry but no result, since
            // the executor gives it none. With errors [null, e, null] and row counts [1, 2], the
            // counts are [1, -3, 2] and e is thrown.
            SQLException conversionError = (entry < conversionErrors.size()) ? conversionErrors.get(entry) : null;
            if (null != conversionError)
            {
                errors.add(conversionError);
                counts.add((long) Statement.EXECUTE_FAILED);
                continue;
            }
            // The loop ends only at an entry with no conversion error and no result left.
            if (!resultItr.hasNext())
            {
                break;
            }
            ExecutionResult result = resultItr.next();
            if (ExecutionResultType.ROW_COUNT == result.getType())
            {
                counts.add(((DSISimpleRowCountResult) result.getResult()).getRowCount());
                continue;
            }
            // A result that is neither a row count nor an error, such as a result set, fails its
            // entry. The entry is named by its 1-based number.
            errors.add((ExecutionResultType.ERROR == result.getType())
                ? toSQLException(((DSIErrorResult) result.getResult()).getError())
                : ExceptionConverter.getInstance().toSQLException(JDBCMessageKey.NO_ROWCOUNT_GENERATED,
                    m_warningListener, ExceptionType.NON_TRANSIENT,
                    ((BatchType.MULTI_STATEMENT == type) ? "statement " : "parameter set ") + (entry + 1)));
            // The statements of a batch all run, each on its own; parameter sets stop at a failure.
            if (BatchType.MULTI_STATEMENT != type)
            {
                // A failed parameter set gets no count, so the counts stop just before it.
                break;
            }
            counts.add((long) Statement.EXECUTE_FAILED);
        }
        long[] countArray = counts.stream().mapToLong(Long::longValue).toArray();
        if (!errors.isEmpty())
        {
            throw largeBatchException(errors, countArray);
        }
        return countArray;
    }

    /**
     * @return The exception of the first error with the row counts, the other errors chained.
     */
    protected static BatchUpdateException largeBatchException(List<SQLException> errors, long[] updateCounts)
    {
        // errors must not be empty. The first error gives the message, state, code and cause; the
        // others follow on the chain in order.
        SQLException first = errors.get(0);
        BatchUpdateException exception = new BatchUpdateException(
            first.getMessage(), first.getSQLState(), first.getErrorCode(), updateCounts, first);
        for (SQLException next : errors.subList(1, errors.size()))
        {
            exception.setNextException(next);
        }
        return exception;
    }

    /**
     * Checks the statement is open and clears what the last execution left.
     */
    void beginExecution() throws SQLException
    {
        // Closes the result sets of the last execution and clears its warnings before a new one
        // starts.
        checkIfOpen();
        closeResults();
        m_warningListener.clearWarnings();
    }

    /**
     * Runs the executor with the parameter sets and moves to its first result.
     *
     * @return True if the first result is a result set.
     */
    boolean runExecutor(ExecutionContexts contexts, String sql, ThrowCondition condition)
        throws SQLException, ErrorException
    {
        checkCondition(sql, condition);
        // Clears a cancel aimed at an earlier run, which would otherwise stop this one.
        m_queryExecutor.clearCancel();
        m_queryExecutor.execute(contexts, m_warningListener);
        ExecutionResults results = m_queryExecutor.getResults();
        // A failed statement of several fails the execution, as it does alone.
        for (Iterator<ExecutionResult> all = results.getResultItr(); all.hasNext(); )
        {
            ExecutionResult result = all.next();
            if (ExecutionResultType.ERROR == result.getType())
            {
                throw ((DSIErrorResult) result.getResult()).getError();
            }
        }
        // A fresh iterator is taken, so the walk starts again at the first result after the error
        // scan.
        m_results = results.getResultItr();
        boolean isResultSet = moveToNextResult();
        if (ThrowCondition.SingleResult == condition && !isResultSet)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NO_RESULTSET_GENERATED, m_warningListener, ExceptionType.NON_TRANSIENT, sql);
        }
        // No result at all passes this check; update then reports 0.
        if (ThrowCondition.SingleRowCount == condition && isResultSet)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.NO_ROWCOUNT_GENERATED, m_warningListener, ExceptionType.NON_TRANSIENT, sql);
        }
        return isResultSet;
    }

    /**
     * Prepares and runs SQL text.
     *
     * @param keysRequested True if generated keys were asked for, which an INSERT cannot give.
     * @return True if the first result is a result set.
     */
    boolean runSql(String sql, ThrowCondition condition, boolean keysRequested) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, sql, condition);
            beginExecution();
            // Checked before the old executor is closed or a new one prepared, so a refused INSERT
            // prepares nothing.
            if (keysRequested && isInsertStatement(sql))
            {
                throw notCapable();
            }
            closeExecutor();
            IDataEngine engine = getDataEngine();
            engine.setDirectExecute();
            m_queryExecutor = engine.prepare(sql);
            return runExecutor(noParameters(), sql, condition);
        }
        catch (Exception e)
        {
            throw toSQLException(e);
        }
    }

    /**
     * Runs a batch of parameter sets or SQL texts and returns its row counts; an error of the run
     * itself gives a BatchUpdateException without counts.
     *
     * @param conversionErrors Filled by the runner, as processLargeBatchResults takes them.
     * @param runner Runs the batch; false when there was nothing to run.
     */
    long[] runBatch(BatchType type, List<SQLException> conversionErrors, Callable<Boolean> runner)
        throws SQLException
    {
        try
        {
            ExecutionResults results = null;
            try
            {
                // False leaves results null, so only conversion errors can give counts.
                if (runner.call())
                {
                    results = m_queryExecutor.getResults();
                }
            }
            catch (ErrorException e)
            {
                // A failure of the run itself, as opposed to a failure of one entry, gives a
                // BatchUpdateException with no counts.
                throw largeBatchException(Collections.singletonList(toSQLException(e)), new long[0]);
            }
            return processLargeBatchResults(results, conversionErrors, type);
        }
        catch (Exception e)
        {
            throw toSQLException(e);
        }
    }

    SQLException toSQLException(Exception e)
    {
        return ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
    }

    SQLException notCapable()
    {
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.DRIVER_NOT_CAPABLE, m_warningListener, ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }

    SQLException invalidValue(String name, Object value)
    {
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_VALUE, m_warningListener, ExceptionType.DEFAULT, name, value);
    }

    static int toIntCount(long count)
    {
        // Caps large counts: 3000000000 gives 2147483647. -1 and EXECUTE_FAILED (-3) pass
        // unchanged.
        return (int) Math.min(count, Integer.MAX_VALUE);
    }

    static int[] toIntCounts(long[] counts)
    {
        return Arrays.stream(counts).mapToInt(SStatement::toIntCount).toArray();
    }

    private void closeExecutor()
    {
        if (null != m_queryExecutor)
        {
            m_queryExecutor.close();
            m_queryExecutor = null;
        }
    }

    /**
     * Closes result sets; the statement closing them is no completion that closes the statement.
     */
    private void close(List<ResultSet> resultSets) throws SQLException
    {
        // The flag is off while the result sets close and is restored after, even if a close
        // throws.
        boolean closeOnCompletion = m_closeOnCompletion;
        m_closeOnCompletion = false;
        try
        {
            for (ResultSet resultSet : resultSets)
            {
                resultSet.close();
            }
        }
        finally
        {
            m_closeOnCompletion = closeOnCompletion;
        }
    }

    private void closeResults() throws SQLException
    {
        close(m_resultSets);
        m_resultSets.clear();
        m_currentResultSet = null;
        m_results = null;
        // -1 means no row count, as at the end of the results.
        m_updateCount = -1;
    }

    private long[] executeStatementBatch() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        return runBatch(BatchType.MULTI_STATEMENT, Collections.emptyList(), () ->
        {
            // An empty batch runs nothing and gives an empty array. The results of the last
            // execution stay as they were.
            if (m_batch.isEmpty())
            {
                return false;
            }
            executeAnyBatch();
            return true;
        });
    }

    IDataEngine getDataEngine() throws ErrorException
    {
        if (null == m_dataEngine)
        {
            // Made once, on first use, and kept for all later executions.
            m_dataEngine = m_statement.createDataEngine();
        }
        // The same engine serves every later prepare and batch.
        return m_dataEngine;
    }

    private long getLongProperty(int key) throws SQLException
    {
        checkIfOpen();
        try
        {
            return m_statement.getProperty(key).getLong();
        }
        catch (Exception e)
        {
            throw toSQLException(e);
        }
    }

    /**
     * Moves to the next result: makes its result set, or keeps its row count.
     *
     * @return True if it is a result set.
     * @throws ErrorException If the statement of the result failed.
     */
    private boolean moveToNextResult() throws SQLException, ErrorException
    {
        m_currentResultSet = null;
        m_updateCount = -1;
        // At the end, the result set is null and the count is -1, which is how JDBC marks the end
        // of the results.
        if (null == m_results || !m_results.hasNext())
        {
            return false;
        }
        ExecutionResult result = m_results.next();
        switch (result.getType())
        {
            case ERROR:
                throw ((DSIErrorResult) result.getResult()).getError();
            case RESULT_SET:
                m_currentResultSet = createResultSet(result);
                m_resultSets.add(m_currentResultSet);
                return true;
            // Any result that is neither an error nor a result set is read as a row count.
            default:
                m_updateCount = ((DSISimpleRowCountResult) result.getResult()).getRowCount();
                return false;
        }
    }

    private static ExecutionContexts noParameters()
    {
        // One context with no parameters, so the executor runs the SQL exactly once.
        ExecutionContexts contexts = new ExecutionContexts(new ArrayList<>());
        contexts.addContext(new ExecutionContext(new ArrayList<>()));
        return contexts;
    }

    private void setNonNegativeProperty(int key, int type, long value, String name) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, value);
        checkIfOpen();
        try
        {
            // 0 is accepted.
            if (0 > value)
            {
                throw invalidValue(name, value);
            }
            setProperty(key, type, value);
        }
        catch (Exception e)
        {
            throw toSQLException(e);
        }
    }

    private void setProperty(int key, int type, long value) throws Exception
    {
        m_statement.setProperty(key, new Variant(type, value));
    }

    private long update(String sql, boolean keysRequested) throws SQLException
    {
        runSql(sql, ThrowCondition.SingleRowCount, keysRequested);
        // -1 (no row count) becomes 0.
        return Math.max(0, m_updateCount);
    }
}
