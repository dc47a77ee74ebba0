/*
 * Implements a prepared statement over a data engine: the constructor prepares the SQL once and
 * records the executor's parameter count and parameter metadata. Every setter ends in
 * setParameter, which checks the statement and index, then stores a DataWrapper under the 1-based
 * index, with its SQL type narrowed by toEngineType. An execution turns the stored values into one
 * ExecutionContext ordered by the parameter metadata, tells the executor of changed parameter
 * types, and runs it through the parent's runExecutor. addBatch snapshots the values; a batch run
 * converts each snapshot, keeps one error slot per snapshot, and runs the usable ones together.
 * The metadata of the first result set is cached, either from the executor's description before
 * execution or from the first result set created.
 */
package com.amazon.jdbc.common;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.interfaces.IDataEngine;
import com.amazon.dsi.dataengine.interfaces.IQueryExecutor;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.ExecutionContext;
import com.amazon.dsi.dataengine.utilities.ExecutionContexts;
import com.amazon.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.dsi.dataengine.utilities.ExecutionResultType;
import com.amazon.dsi.dataengine.utilities.ParameterInputValue;
import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.TimeTz;
import com.amazon.dsi.dataengine.utilities.TimestampTz;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.conversion.TypeConverter;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * java.sql.PreparedStatement: the query is prepared once by the data engine; each execution
 * passes the parameter values, kept as DataWrappers, as one parameter set per execution or per
 * batch entry.
 */
public abstract class SPreparedStatement extends SStatement implements PreparedStatement
{
    /**
     * The outcome of running a batch of parameter sets.
     */
    public enum BatchExecResult
    {
        BATCH_EXEC_SUCCEEDED,
        /**
         * Returned before the executor is touched, when addBatch was not called since the last
         * batch run.
         */
        BATCH_EXEC_NO_BATCHES,
        /**
         * Every parameter set failed in createContext, so nothing was executed; the errors are in
         * getBatchParamConversionErrors.
         */
        BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION
    }

    /**
     * The descriptions of the parameters, in order, as the query executor gives them.
     */
    protected ArrayList<ParameterMetadata> m_parameterMetadata;

    /**
     * Upper bound for checkValidParameterIndex: with 3, indices 1 to 3 are accepted.
     */
    protected int m_numParameters;

    /**
     * Passed to runExecutor on each execution; the query itself is not prepared again.
     */
    private final String m_sql;

    /**
     * The values set, by 1-based parameter index.
     */
    private Map<Integer, DataWrapper> m_parameters = new HashMap<>();

    /**
     * One copy of m_parameters per addBatch call, in call order. The copy is shallow, but
     * setParameter always puts a new DataWrapper rather than changing one, so later setter calls
     * cannot alter an earlier entry.
     */
    private final List<Map<Integer, DataWrapper>> m_batchParameters = new ArrayList<>();

    /**
     * One slot per parameter set of the last batch run, in batch order: null when the set
     * converted, its SQLException when not. Cleared at the start of every batch run.
     */
    private final List<SQLException> m_batchConversionErrors = new ArrayList<>();

    /**
     * The types last given to the executor with pushMappedParamTypes.
     */
    private int[] m_pushedTypes;

    /**
     * Filled lazily by getMetaData or by createResultSet, whichever comes first, and then kept.
     */
    private SResultSetMetaData m_resultSetMetaData;

    private ParameterMetaData m_openParamMetaData;

    /**
     * Prepares sql with the statement's data engine; the statement is closed if that fails.
     */
    protected SPreparedStatement(String sql, IStatement statement, SConnection parentConnection, int defaultFetchSize)
        throws SQLException
    {
        super(statement, parentConnection, defaultFetchSize);
        m_sql = sql;
        try
        {
            IDataEngine engine = getDataEngine();
            engine.setMetadataNeeded(true);
            m_queryExecutor = engine.prepare(sql);
            // Read once; checkValidParameterIndex uses the count, while createContext walks the
            // metadata list to decide how many values each execution needs.
            m_numParameters = m_queryExecutor.getNumParams();
            m_parameterMetadata = m_queryExecutor.getMetadataForParameters();
        }
        catch (ErrorException e)
        {
            // Closing here keeps the statement opened by the parent constructor from staying open
            // when the prepare fails; the error then reaches the caller converted.
            close();
            throw toSQLException(e);
        }
        // Matches the JDBC default that prepared statements are poolable when created.
        setPoolable(true);
    }

    @Override
    public void addBatch() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Snapshots the current values; they stay set, so the next batch entry only needs the
        // parameters that change.
        m_batchParameters.add(new HashMap<>(m_parameters));
    }

    @Override
    public void addBatch(String sql) throws SQLException
    {
        checkIfOpen();
        // A prepared statement runs only its prepared SQL, so adding SQL text to its batch is
        // rejected once the statement is known to be open.
        throw invalidAction();
    }

    @Override
    public void clearBatch() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // Drops pending parameter sets only; the current parameter values stay.
        m_batchParameters.clear();
    }

    @Override
    public void clearParameters() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        checkIfOpen();
        // After this, executing before every parameter is set again fails in getInputValue with
        // PARAM_NOT_SET.
        m_parameters = new HashMap<>();
    }

    @Override
    public synchronized boolean execute() throws SQLException
    {
        // No restriction on the kind of result; the returned flag comes from runExecutor.
        return executeWithParameters(ThrowCondition.None);
    }

    @Override
    public synchronized int[] executeBatch() throws SQLException
    {
        // Runs the same batch path as executeLargeBatch and narrows its long counts with
        // toIntCounts.
        return toIntCounts(executeParameterBatch());
    }

    @Override
    public synchronized long[] executeLargeBatch() throws SQLException
    {
        return executeParameterBatch();
    }

    @Override
    public synchronized long executeLargeUpdate() throws SQLException
    {
        return executeAnyUpdate();
    }

    @Override
    public synchronized ResultSet executeQuery() throws SQLException
    {
        // The condition lets runExecutor check what the execution returned before the result set
        // is handed back.
        executeWithParameters(ThrowCondition.SingleResult);
        return getResultSet();
    }

    @Override
    public synchronized int executeUpdate() throws SQLException
    {
        // Same path as executeLargeUpdate, narrowed to an int by toIntCount.
        return toIntCount(executeAnyUpdate());
    }

    /**
     * The metadata of the first result, known before execution when the data engine describes
     * the query; null when the query gives no result set.
     */
    @Override
    public synchronized ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger);
            checkIfOpen();
            if (null == m_resultSetMetaData)
            {
                // These are the results the executor describes after prepare, so the metadata can
                // be had before any execution; only the first result is looked at.
                Iterator<ExecutionResult> results = m_queryExecutor.getResults().getResultItr();
                ExecutionResult result = results.hasNext() ? results.next() : null;
                // When the first result is not a result set the cache stays null, so each later
                // call looks again and returns null.
                if (null != result && ExecutionResultType.RESULT_SET == result.getType())
                {
                    m_resultSetMetaData = createResultSetMetaData((IResultSet) result.getResult());
                }
            }
            return m_resultSetMetaData;
        }
        catch (Exception e)
        {
            // Any failure, including one from the executor, reaches the caller as a SQLException.
            throw toSQLException(e);
        }
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException
    {
        // The array goes as VARCHAR text: a String[] of "a" and null becomes {"a",NULL}.
        setParameter(parameterIndex, Types.VARCHAR, (null == x) ? null : toArrayLiteral(x.getArray()));
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException
    {
        // A negative length makes readBytes read the stream to its end.
        setAsciiStream(parameterIndex, x, -1L);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        setAsciiStream(parameterIndex, x, (long) length);
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        // The whole stream is read now, so it must not be closed before this call; a null stream
        // gives an SQL NULL.
        byte[] bytes = readBytes(x, length);
        setParameter(parameterIndex, Types.VARCHAR,
            (null == bytes) ? null : new String(bytes, StandardCharsets.US_ASCII));
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
    {
        setParameter(parameterIndex, Types.NUMERIC, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException
    {
        setBinaryStream(parameterIndex, x, -1L);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        setBinaryStream(parameterIndex, x, (long) length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException
    {
        setParameter(parameterIndex, Types.LONGVARBINARY, readBytes(x, length));
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException
    {
        setParameter(parameterIndex, Types.BIT, x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException
    {
        // A byte is stored as SMALLINT, the same type setShort uses.
        setParameter(parameterIndex, Types.SMALLINT, x);
    }

    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException
    {
        setParameter(parameterIndex, Types.LONGVARBINARY, x);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException
    {
        setCharacterStream(parameterIndex, reader, -1L);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
    {
        setCharacterStream(parameterIndex, reader, (long) length);
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException
    {
        // The reader is read fully here and cut to length characters when length is not negative.
        setParameter(parameterIndex, Types.VARCHAR, readString(reader, length));
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException
    {
        setParameter(parameterIndex, Types.DATE, x);
    }

    /**
     * Sends the date the value has in the calendar's zone.
     */
    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
    {
        // Without a value or a calendar the date is stored as given.
        if (null == x || null == cal)
        {
            setDate(parameterIndex, x);
            return;
        }
        // Cloned so that setTime does not change the caller's calendar.
        Calendar fields = (Calendar) cal.clone();
        fields.setTime(x);
        // Calendar.MONTH counts from 0, hence the +1: January is 0 and becomes month 1. The year,
        // month and day seen in the calendar's zone become the stored date.
        setDate(parameterIndex, Date.valueOf(
            LocalDate.of(fields.get(Calendar.YEAR), fields.get(Calendar.MONTH) + 1, fields.get(Calendar.DAY_OF_MONTH))));
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException
    {
        setParameter(parameterIndex, Types.DOUBLE, x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException
    {
        setParameter(parameterIndex, Types.REAL, x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException
    {
        setParameter(parameterIndex, Types.INTEGER, x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException
    {
        setParameter(parameterIndex, Types.BIGINT, x);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException
    {
        // The N variants share the non-N path and are stored as VARCHAR.
        setCharacterStream(parameterIndex, value, -1L);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException
    {
        setCharacterStream(parameterIndex, value, length);
    }

    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setNString(int parameterIndex, String value) throws SQLException
    {
        setString(parameterIndex, value);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException
    {
        // The given type still goes through toEngineType; a stored wrapper with a null value
        // counts as set, so getInputValue accepts it.
        setParameter(parameterIndex, sqlType, null);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        // The type name is not used.
        setNull(parameterIndex, sqlType);
    }

    /**
     * The value's SQL type follows its class: the java.sql and java.time classes, numbers,
     * strings, byte arrays and java.sql.Array.
     */
    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException
    {
        // Checked first, so an Array goes to setArray before any class-to-type lookup.
        if (x instanceof Array)
        {
            setArray(parameterIndex, (Array) x);
            return;
        }
        // A Character is sent as CHAR directly; every other class is mapped by TypeConverter.
        int sqlType = (x instanceof Character) ? Types.CHAR : TypeConverter.getSqlType(TypeConverter.toJdbcClass(x));
        // JAVA_OBJECT means the class has no SQL type, so the value is rejected as a mismatch.
        if (Types.JAVA_OBJECT == sqlType)
        {
            throw mismatch(x);
        }
        // A scaleOrLength of -1 reads streams whole and leaves BigDecimal scale unchanged.
        setObject(parameterIndex, x, sqlType, -1);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
    {
        setObject(parameterIndex, x, targetSqlType, -1);
    }

    /**
     * Converts the value to targetSqlType. A stream or reader is read, scaleOrLength being its
     * length; a NUMERIC or DECIMAL value is rounded to scaleOrLength digits when it is not
     * negative.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
    {
        // An Array with any target type other than ARRAY goes through the conversion below instead
        // of setArray.
        if (x instanceof Array && Types.ARRAY == targetSqlType)
        {
            setArray(parameterIndex, (Array) x);
            return;
        }
        // Streams and readers are read first, with scaleOrLength as their length, so the
        // conversion sees bytes or a string.
        Object value = (x instanceof InputStream) ? readBytes((InputStream) x, scaleOrLength)
            : (x instanceof Reader) ? readString((Reader) x, scaleOrLength) : x;
        try
        {
            DataWrapper input = new DataWrapper();
            // The input is typed by the value's own class and then converted to the target;
            // conversion warnings go to m_warningListener.
            input.setData(TypeConverter.getSqlType(value), value);
            DataWrapper converted = TypeConverter.toType(input, value, targetSqlType, m_warningListener);
            Object result = converted.getObject();
            // Rounds only when the converted value is a BigDecimal: with scaleOrLength 2, 2.345
            // becomes 2.35 and 2.344 becomes 2.34.
            if (result instanceof BigDecimal && 0 <= scaleOrLength)
            {
                result = ((BigDecimal) result).setScale(scaleOrLength, RoundingMode.HALF_UP);
            }
            // The converted type still passes through toEngineType in setParameter.
            setParameter(parameterIndex, converted.getType(), result);
        }
        catch (IncorrectTypeException e)
        {
            // The mismatch error names the value the caller passed, not the one read from a
            // stream.
            throw mismatch(x);
        }
        catch (ErrorException e)
        {
            throw toSQLException(e);
        }
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException
    {
        setParameter(parameterIndex, Types.SMALLINT, x);
    }

    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setString(int parameterIndex, String x) throws SQLException
    {
        setParameter(parameterIndex, Types.VARCHAR, x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException
    {
        setParameter(parameterIndex, Types.TIME, x);
    }

    /**
     * Sends the time of day the value has in the calendar's zone, with that zone.
     */
    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
    {
        // With a calendar, the instant is kept and the calendar travels with it as a TimeTz.
        setTime(parameterIndex, (null == x || null == cal) ? x : new TimeTz(x.getTime(), cal));
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
    {
        setParameter(parameterIndex, Types.TIMESTAMP, x);
    }

    /**
     * Sends the date and time the value has in the calendar's zone, with that zone.
     */
    @Override
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
    {
        if (null != x && null != cal)
        {
            // Built from milliseconds, which keeps only whole milliseconds of the fraction.
            TimestampTz value = new TimestampTz(x.getTime(), cal);
            // Restores the full fraction: 123456789 nanoseconds survive instead of 123000000.
            value.setNanos(x.getNanos());
            x = value;
        }
        setTimestamp(parameterIndex, x);
    }

    /**
     * @deprecated As java.sql.PreparedStatement has it; not served.
     */
    @Deprecated
    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        throw notCapable();
    }

    /**
     * @return The NUMERIC type of the value, with its precision and scale; defaultScale when its
     *         scale is negative.
     */
    protected static TypeMetadata createExactNumMetadata(BigDecimal value, int defaultScale)
    {
        // For 123.45 this gives precision 5 and scale 2; for 1E+3 the scale is -3, so defaultScale
        // is used with precision 1.
        return new TypeMetadata((short) Types.NUMERIC, "NUMERIC", (short) value.precision(),
            (short) ((0 > value.scale()) ? defaultScale : value.scale()), 0, true);
    }

    /**
     * @throws SQLException If no parameter has the 1-based index.
     */
    protected void checkValidParameterIndex(int parameterIndex) throws SQLException
    {
        // With two parameters, 0 and 3 are rejected, and 1 and 2 pass.
        if (1 > parameterIndex || m_numParameters < parameterIndex)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.INVALID_PARAM_INDEX, m_warningListener, ExceptionType.DEFAULT, parameterIndex);
        }
    }

    /**
     * Also keeps the metadata of the first result set, so getMetaData needs not ask again.
     */
    @Override
    protected ResultSet createResultSet(ExecutionResult result) throws SQLException
    {
        // Taken from the first result set created, so getMetaData later returns it without asking
        // the executor.
        if (null == m_resultSetMetaData)
        {
            m_resultSetMetaData = createResultSetMetaData((IResultSet) result.getResult());
        }
        return super.createResultSet(result);
    }

    protected abstract SResultSetMetaData createResultSetMetaData(IResultSet resultSet) throws SQLException;

    /**
     * Runs the batch of parameter sets. A set whose values cannot be used is left out and its
     * error kept in getBatchParamConversionErrors.
     */
    protected BatchExecResult executePreparedAnyBatch() throws SQLException, ErrorException
    {
        LogUtilities.logFunctionEntrance(m_logger);
        // Called before the batch is inspected, including when it is empty.
        beginExecution();
        // Cleared each run, so the list only ever describes the latest batch.
        m_batchConversionErrors.clear();
        if (m_batchParameters.isEmpty())
        {
            return BatchExecResult.BATCH_EXEC_NO_BATCHES;
        }
        ExecutionContexts contexts = new ExecutionContexts(m_parameterMetadata);
        for (Map<Integer, DataWrapper> values : m_batchParameters)
        {
            try
            {
                // The null or the error is added per set, so slot i always matches batch entry i:
                // three sets where the second lacks a value give null, its error, null, and two
                // contexts.
                contexts.addContext(createContext(values));
                m_batchConversionErrors.add(null);
            }
            catch (SQLException e)
            {
                m_batchConversionErrors.add(e);
            }
        }
        // Emptied before execution, so after this call the batch is gone whatever the executor
        // later does.
        m_batchParameters.clear();
        if (0 == contexts.getCount())
        {
            return BatchExecResult.BATCH_EXEC_ALL_FAILED_INPUT_CONVERSION;
        }
        // Types are pushed from the first usable set only; later sets are assumed to need the same
        // types.
        pushParameterTypes(contexts.contextIterator().next());
        // Resets the executor's cancel state before running this batch.
        m_queryExecutor.clearCancel();
        m_queryExecutor.execute(contexts, m_warningListener);
        return BatchExecResult.BATCH_EXEC_SUCCEEDED;
    }

    /**
     * @return The row count of the execution, 0 when it gives none.
     */
    protected long executeAnyUpdate() throws SQLException
    {
        executeWithParameters(ThrowCondition.SingleRowCount);
        // A negative count, such as -1, is reported as 0.
        return Math.max(0, getAnyUpdateCount());
    }

    /**
     * @return Per parameter set of the last batch, the error of its values or null.
     */
    protected List<SQLException> getBatchParamConversionErrors()
    {
        // Returns the live list, which the next batch run clears and refills.
        return m_batchConversionErrors;
    }

    /**
     * Only stored here, for subclasses to set and read.
     */
    protected ParameterMetaData getOpenParamMetaData()
    {
        return m_openParamMetaData;
    }

    protected void setOpenParamMetaData(ParameterMetaData metaData)
    {
        m_openParamMetaData = metaData;
    }

    protected ArrayList<ParameterMetadata> getParameterMetadataList()
    {
        return m_parameterMetadata;
    }

    protected IQueryExecutor getQueryExecutor()
    {
        return m_queryExecutor;
    }

    protected SResultSetMetaData getResultSetMetaData()
    {
        return m_resultSetMetaData;
    }

    protected void setResultSetMetadata(SResultSetMetaData metaData)
    {
        m_resultSetMetaData = metaData;
    }

    /**
     * Stores the value of a parameter, null for an SQL NULL, as a value of sqlType in the types
     * the data engine takes parameters in.
     */
    void setParameter(int parameterIndex, int sqlType, Object value) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType, value);
            // The statement is checked before the index, so a closed statement reports that first.
            checkIfOpen();
            checkValidParameterIndex(parameterIndex);
            DataWrapper data = new DataWrapper();
            // toEngineType narrows the type: a value set as DECIMAL is stored as NUMERIC. A later
            // call for the same index replaces this value.
            data.setData(toEngineType(sqlType), value);
            m_parameters.put(parameterIndex, data);
        }
        catch (IncorrectTypeException e)
        {
            // The data wrapper rejected the value for the type, so the error names the value.
            throw mismatch(value);
        }
    }

    /**
     * @param values The values set, by parameter index.
     * @param parameterIndex The 1-based index of the parameter.
     * @return The value to pass for the parameter.
     * @throws SQLException If it has no value.
     */
    DataWrapper getInputValue(Map<Integer, DataWrapper> values, int parameterIndex, ParameterMetadata metadata)
        throws SQLException
    {
        // A missing key means the parameter was never set; setNull stores a wrapper, so an SQL
        // NULL is not missing.
        DataWrapper value = values.get(parameterIndex);
        if (null == value)
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.PARAM_NOT_SET, m_warningListener, ExceptionType.NON_TRANSIENT, parameterIndex);
        }
        return value;
    }

    @Override
    boolean runSql(String sql, ThrowCondition condition, boolean keysRequested) throws SQLException
    {
        checkIfOpen();
        // Statement text cannot be run through a prepared statement; it only runs its prepared
        // SQL.
        throw invalidAction();
    }

    private ExecutionContext createContext(Map<Integer, DataWrapper> values) throws SQLException
    {
        List<ParameterInputValue> inputs = new ArrayList<>();
        for (ParameterMetadata metadata : m_parameterMetadata)
        {
            // The index is inputs.size() + 1, so the i-th metadata entry takes parameter i; the
            // first missing value rejects the whole set.
            inputs.add(new ParameterInputValue(metadata, getInputValue(values, inputs.size() + 1, metadata)));
        }
        return new ExecutionContext(inputs);
    }

    private long[] executeParameterBatch() throws SQLException
    {
        // The lambda reports true only when the executor actually ran, and the error list lets
        // runBatch match results to parameter sets.
        return runBatch(BatchType.MULTI_PARAM_SET, m_batchConversionErrors,
            () -> BatchExecResult.BATCH_EXEC_SUCCEEDED == executePreparedAnyBatch());
    }

    private boolean executeWithParameters(ThrowCondition condition) throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(m_logger, condition);
            // Begins the execution before the values are checked, so a missing parameter fails
            // after beginExecution.
            beginExecution();
            ExecutionContexts contexts = new ExecutionContexts(m_parameterMetadata);
            ExecutionContext context = createContext(m_parameters);
            contexts.addContext(context);
            // Types are pushed before runExecutor so the executor knows them for this run.
            pushParameterTypes(context);
            return runExecutor(contexts, m_sql, condition);
        }
        catch (Exception e)
        {
            // Every failure, including a missing parameter, reaches the caller as a SQLException.
            throw toSQLException(e);
        }
    }

    private SQLException invalidAction()
    {
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.INVALID_STMT_ACTION, m_warningListener, ExceptionType.NON_TRANSIENT);
    }

    SQLException mismatch(Object value)
    {
        return ExceptionConverter.getInstance().toSQLException(
            JDBCMessageKey.PARAM_OBJECT_MISMATCH, m_warningListener, ExceptionType.NON_TRANSIENT, value);
    }

    /**
     * Tells the executor the types of the values when they changed since the last execution; a
     * NULL value, or a string, which the server reads as the parameter's type, keeps that type.
     */
    private void pushParameterTypes(ExecutionContext context) throws ErrorException
    {
        List<ParameterInputValue> inputs = context.getInputs();
        int[] types = new int[inputs.size()];
        Map<Integer, TypeMetadata> typeMap = new HashMap<>();
        for (int i = 0; i < types.length; i++)
        {
            DataWrapper data = inputs.get(i).getData();
            // A NULL or a string keeps the parameter's declared type: declared INTEGER with a
            // string value pushes INTEGER, while a long value pushes BIGINT.
            types[i] = (data.isNull() || Types.VARCHAR == data.getType())
                ? inputs.get(i).getMetadata().getTypeMetadata().getType() : data.getType();
            // Keys of the map are 0-based, unlike the parameter indices.
            typeMap.put(i, TypeMetadata.createTypeMetadata(types[i]));
        }
        // The first time m_pushedTypes is null, so the types are always pushed once; later runs
        // with the same types push nothing, and a statement with no parameters never pushes.
        if (0 < types.length && !Arrays.equals(types, m_pushedTypes))
        {
            m_queryExecutor.pushMappedParamTypes(typeMap);
            m_pushedTypes = types;
        }
    }

    private byte[] readBytes(InputStream stream, long length) throws SQLException
    {
        try
        {
            // A negative length reads to the end; otherwise readNBytes reads up to length bytes,
            // fewer when the stream ends first.
            return (null == stream) ? null
                : (0 > length) ? stream.readAllBytes() : stream.readNBytes((int) length);
        }
        catch (Exception e)
        {
            throw toSQLException(e);
        }
    }

    private String readString(Reader reader, long length) throws SQLException
    {
        if (null == reader)
        {
            return null;
        }
        try
        {
            StringWriter text = new StringWriter();
            // The whole reader is read even when length is smaller; the text is cut afterwards.
            reader.transferTo(text);
            // "hello" with length 3 gives "hel"; a negative length or one of at least 5 gives
            // "hello".
            return (0 > length || text.getBuffer().length() <= length)
                ? text.toString() : text.getBuffer().substring(0, (int) length);
        }
        catch (Exception e)
        {
            throw toSQLException(e);
        }
    }

    /**
     * @return The array in the text form of an SQL array: {"a","b",NULL}, nested for arrays of
     *         arrays.
     */
    private static String toArrayLiteral(Object array)
    {
        StringBuilder text = new StringBuilder("{");
        // Reflection lets primitive arrays work too: an int[] of 1 and 2 gives {"1","2"}, and an
        // empty array gives {}.
        for (int i = 0; i < java.lang.reflect.Array.getLength(array); i++)
        {
            Object element = java.lang.reflect.Array.get(array, i);
            text.append((0 == i) ? "" : ",");
            if (null == element)
            {
                text.append("NULL");
            }
            else if (element.getClass().isArray())
            {
                // Nested arrays are written as nested braces, so {"a",{"b"}} keeps its shape.
                text.append(toArrayLiteral(element));
            }
            else
            {
                // Backslashes are doubled before quotes are escaped, so the backslash added before
                // a quote is not doubled again: a"b becomes "a\"b".
                text.append('"').append(element.toString().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return text.append('}').toString();
    }

    /**
     * @return The type the data engine takes a parameter value of sqlType as.
     */
    private static int toEngineType(int sqlType)
    {
        // Only the type tag changes; the value is stored as given. Types without a case, such as
        // INTEGER, pass through unchanged.
        switch (sqlType)
        {
            case Types.BOOLEAN:
                return Types.BIT;
            case Types.TINYINT:
                return Types.SMALLINT;
            case Types.DECIMAL:
                return Types.NUMERIC;
            case Types.FLOAT:
                return Types.DOUBLE;
            case Types.BINARY:
            case Types.VARBINARY:
                return Types.LONGVARBINARY;
            case Types.NCHAR:
                return Types.CHAR;
            case Types.NVARCHAR:
                return Types.VARCHAR;
            case Types.LONGNVARCHAR:
                return Types.LONGVARCHAR;
            case Types.TIME_WITH_TIMEZONE:
                return Types.TIME;
            case Types.TIMESTAMP_WITH_TIMEZONE:
                return Types.TIMESTAMP;
            // OTHER values are sent as text.
            case Types.OTHER:
                return Types.VARCHAR;
            default:
                return sqlType;
        }
    }
}
