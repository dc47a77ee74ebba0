/*
 * Adds JDBC output parameters to SPreparedStatement's input handling. The constructor adds one
 * unregistered flag per output parameter (OUTPUT, INPUT_OUTPUT or RETURN_VALUE).
 * registerOutParameter validates and records the type and scale and sets that flag, and
 * beginExecution refuses to run while any flag is unset. During execution getInputValue hands each
 * output parameter a fresh DataWrapper and keeps it by index. Getters then go through readOutput,
 * which converts that wrapper to the registered type and sets the wasNull flag; getOutput converts
 * again to the type the getter asks for. Name-based methods resolve the name to an index and
 * delegate.
 */
package com.amazon.jdbc.common;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.TypeNames;
import com.amazon.utilities.conversion.TypeConverter;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * java.sql.CallableStatement. Output parameters must be registered before execution; their
 * values are read back as DataWrappers and converted to what the getter asks. Here the output
 * values are those the query executor leaves in the DataWrappers passed for the output
 * parameters; a subclass may read them elsewhere.
 */
public abstract class SCallableStatement extends SPreparedStatement implements CallableStatement
{
    /**
     * Per output parameter, in parameter order, whether it is registered.
     */
    protected List<Boolean> m_parameterRegistered = new ArrayList<>();

    /**
     * The scales of the NUMERIC and DECIMAL output parameters registered with one, by index.
     */
    protected Map<Integer, Integer> m_parameterScale = new HashMap<>();

    /**
     * Registered SQL type per 1-based parameter index. getOutputParameterValue converts to it on
     * each read, and getInputValue uses it to type a NULL output wrapper; registering the same
     * index again replaces the entry.
     */
    private final Map<Integer, Integer> m_registeredTypes = new HashMap<>();

    /**
     * The DataWrappers passed for the output parameters in the last execution, by index.
     */
    private final Map<Integer, DataWrapper> m_outputValues = new HashMap<>();

    /**
     * Set by every readOutput call, so wasNull reports on the most recent getter only; it stays
     * false until a value has been read.
     */
    private boolean m_wasNull;

    protected SCallableStatement(String sql, IStatement statement, SConnection parentConnection, int defaultFetchSize)
        throws SQLException
    {
        super(sql, statement, parentConnection, defaultFetchSize);
        // The list ends with one entry per output parameter, in the order the parameters appear,
        // which is the order getOutputParameterOnlyIndex positions index into.
        for (ParameterMetadata metadata : m_parameterMetadata)
        {
            if (isOutput(metadata))
            {
                m_parameterRegistered.add(Boolean.FALSE);
            }
        }
    }

    @Override
    public Array getArray(String parameterName) throws SQLException
    {
        return getArray(getParameterIndex(parameterName));
    }

    @Override
    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
    {
        BigDecimal value = (BigDecimal) getOutput(parameterIndex, Types.NUMERIC);
        // A scale registered through registerOutParameter rounds half up: 2.345 with scale 2 gives
        // 2.35. With no scale registered the value keeps its own.
        Integer scale = m_parameterScale.get(parameterIndex);
        return (null == value || null == scale) ? value : value.setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * @deprecated As java.sql.CallableStatement has it.
     */
    @Deprecated
    @Override
    public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
    {
        // The scale passed here wins over any registered one: 1.5 at scale 0 gives 2.
        BigDecimal value = (BigDecimal) getOutput(parameterIndex, Types.NUMERIC);
        return (null == value) ? null : value.setScale(scale, RoundingMode.HALF_UP);
    }

    @Override
    public BigDecimal getBigDecimal(String parameterName) throws SQLException
    {
        return getBigDecimal(getParameterIndex(parameterName));
    }

    @Override
    public Blob getBlob(int parameterIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public Blob getBlob(String parameterName) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public boolean getBoolean(int parameterIndex) throws SQLException
    {
        // NULL reads as false, since Boolean.TRUE.equals(null) is false; wasNull tells it apart
        // from a stored false.
        return Boolean.TRUE.equals(getOutput(parameterIndex, Types.BOOLEAN));
    }

    @Override
    public boolean getBoolean(String parameterName) throws SQLException
    {
        return getBoolean(getParameterIndex(parameterName));
    }

    @Override
    public byte getByte(int parameterIndex) throws SQLException
    {
        // The value is fetched as TINYINT and narrowed to byte through its short value; NULL gives
        // 0 through getNumber.
        return (byte) getNumber(parameterIndex, Types.TINYINT).shortValue();
    }

    @Override
    public byte getByte(String parameterName) throws SQLException
    {
        return getByte(getParameterIndex(parameterName));
    }

    @Override
    public byte[] getBytes(int parameterIndex) throws SQLException
    {
        // Fetched as LONGVARBINARY; NULL gives null rather than an empty array.
        return (byte[]) getOutput(parameterIndex, Types.LONGVARBINARY);
    }

    @Override
    public byte[] getBytes(String parameterName) throws SQLException
    {
        return getBytes(getParameterIndex(parameterName));
    }

    @Override
    public Reader getCharacterStream(int parameterIndex) throws SQLException
    {
        // The reader is built over the whole string at once, so the full value is held in memory;
        // NULL gives a null reader.
        String value = getString(parameterIndex);
        return (null == value) ? null : new StringReader(value);
    }

    @Override
    public Reader getCharacterStream(String parameterName) throws SQLException
    {
        return getCharacterStream(getParameterIndex(parameterName));
    }

    @Override
    public Clob getClob(int parameterIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public Clob getClob(String parameterName) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public Date getDate(int parameterIndex) throws SQLException
    {
        // Whatever the output holds is converted to DATE; NULL gives null.
        return (Date) getOutput(parameterIndex, Types.DATE);
    }

    /**
     * The date is taken to be in the calendar's zone.
     */
    @Override
    public Date getDate(int parameterIndex, Calendar cal) throws SQLException
    {
        Date value = getDate(parameterIndex);
        // A null calendar leaves the date exactly as read.
        return (null == value || null == cal) ? value : new Date(SForwardResultSet.inCalendar(value, cal));
    }

    @Override
    public Date getDate(String parameterName) throws SQLException
    {
        return getDate(getParameterIndex(parameterName));
    }

    @Override
    public Date getDate(String parameterName, Calendar cal) throws SQLException
    {
        return getDate(getParameterIndex(parameterName), cal);
    }

    @Override
    public double getDouble(int parameterIndex) throws SQLException
    {
        // NULL gives 0.0 through getNumber, as with the other numeric getters.
        return getNumber(parameterIndex, Types.DOUBLE).doubleValue();
    }

    @Override
    public double getDouble(String parameterName) throws SQLException
    {
        return getDouble(getParameterIndex(parameterName));
    }

    @Override
    public float getFloat(int parameterIndex) throws SQLException
    {
        return getNumber(parameterIndex, Types.REAL).floatValue();
    }

    @Override
    public float getFloat(String parameterName) throws SQLException
    {
        return getFloat(getParameterIndex(parameterName));
    }

    @Override
    public int getInt(int parameterIndex) throws SQLException
    {
        return getNumber(parameterIndex, Types.INTEGER).intValue();
    }

    @Override
    public int getInt(String parameterName) throws SQLException
    {
        return getInt(getParameterIndex(parameterName));
    }

    @Override
    public long getLong(int parameterIndex) throws SQLException
    {
        return getNumber(parameterIndex, Types.BIGINT).longValue();
    }

    @Override
    public long getLong(String parameterName) throws SQLException
    {
        return getLong(getParameterIndex(parameterName));
    }

    @Override
    public Reader getNCharacterStream(int parameterIndex) throws SQLException
    {
        // National character data takes the same VARCHAR read as getString.
        return getCharacterStream(parameterIndex);
    }

    @Override
    public Reader getNCharacterStream(String parameterName) throws SQLException
    {
        return getCharacterStream(getParameterIndex(parameterName));
    }

    @Override
    public NClob getNClob(int parameterIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public NClob getNClob(String parameterName) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public String getNString(int parameterIndex) throws SQLException
    {
        return getString(parameterIndex);
    }

    @Override
    public String getNString(String parameterName) throws SQLException
    {
        return getString(getParameterIndex(parameterName));
    }

    /**
     * The value as its registered type, in the Java class JDBC gives for that type.
     */
    @Override
    public Object getObject(int parameterIndex) throws SQLException
    {
        DataWrapper value = readOutput(parameterIndex);
        if (null == value)
        {
            return null;
        }
        // The switch reads the type of the wrapper that readOutput returned, after its conversion
        // to any registered type.
        switch (value.getType())
        {
            // Whatever Number the wrapper holds is widened to Integer here, or to Long for BIGINT,
            // the classes JDBC's getObject mapping gives for these types.
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return ((Number) value.getObject()).intValue();
            case Types.BIGINT:
                return ((Number) value.getObject()).longValue();
            default:
                return value.getObject();
        }
    }

    /**
     * There are no user-defined types to map, so the map is not used.
     */
    @Override
    public Object getObject(int parameterIndex, Map<String, Class<?>> map) throws SQLException
    {
        return getObject(parameterIndex);
    }

    @Override
    public Object getObject(String parameterName) throws SQLException
    {
        return getObject(getParameterIndex(parameterName));
    }

    @Override
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException
    {
        // The map is dropped here as well, as in the index form.
        return getObject(getParameterIndex(parameterName));
    }

    @Override
    public Ref getRef(int parameterIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public Ref getRef(String parameterName) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public RowId getRowId(int parameterIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public RowId getRowId(String parameterName) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public short getShort(int parameterIndex) throws SQLException
    {
        return getNumber(parameterIndex, Types.SMALLINT).shortValue();
    }

    @Override
    public short getShort(String parameterName) throws SQLException
    {
        return getShort(getParameterIndex(parameterName));
    }

    @Override
    public SQLXML getSQLXML(int parameterIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public SQLXML getSQLXML(String parameterName) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public String getString(int parameterIndex) throws SQLException
    {
        // Any output type that TypeConverter can turn into VARCHAR can be read as a string.
        return (String) getOutput(parameterIndex, Types.VARCHAR);
    }

    @Override
    public String getString(String parameterName) throws SQLException
    {
        return getString(getParameterIndex(parameterName));
    }

    @Override
    public Time getTime(int parameterIndex) throws SQLException
    {
        return (Time) getOutput(parameterIndex, Types.TIME);
    }

    /**
     * The time is taken to be in the calendar's zone.
     */
    @Override
    public Time getTime(int parameterIndex, Calendar cal) throws SQLException
    {
        Time value = getTime(parameterIndex);
        // A null calendar leaves the time exactly as read.
        return (null == value || null == cal) ? value : new Time(SForwardResultSet.inCalendar(value, cal));
    }

    @Override
    public Time getTime(String parameterName) throws SQLException
    {
        return getTime(getParameterIndex(parameterName));
    }

    @Override
    public Time getTime(String parameterName, Calendar cal) throws SQLException
    {
        return getTime(getParameterIndex(parameterName), cal);
    }

    @Override
    public Timestamp getTimestamp(int parameterIndex) throws SQLException
    {
        return (Timestamp) getOutput(parameterIndex, Types.TIMESTAMP);
    }

    /**
     * The date and time are taken to be in the calendar's zone.
     */
    @Override
    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
    {
        Timestamp value = getTimestamp(parameterIndex);
        if (null == value || null == cal)
        {
            return value;
        }
        // new Timestamp(long) keeps only milliseconds, so the original nanos are copied back: a
        // value ending in .123456789 keeps all nine digits after the shift.
        Timestamp result = new Timestamp(SForwardResultSet.inCalendar(value, cal));
        result.setNanos(value.getNanos());
        return result;
    }

    @Override
    public Timestamp getTimestamp(String parameterName) throws SQLException
    {
        return getTimestamp(getParameterIndex(parameterName));
    }

    @Override
    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
    {
        return getTimestamp(getParameterIndex(parameterName), cal);
    }

    @Override
    public URL getURL(int parameterIndex) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public URL getURL(String parameterName) throws SQLException
    {
        throw notCapable();
    }

    /**
     * Registers without a scale: a NUMERIC or DECIMAL value keeps its own.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
    {
        // The delegate stores a scale of 0 for an exact numeric type. Removing it afterwards means
        // getBigDecimal does not round the value to a whole number.
        registerOutParameter(parameterIndex, sqlType, 0);
        m_parameterScale.remove(parameterIndex);
    }

    /**
     * @param scale The digits after the point of a NUMERIC or DECIMAL value.
     */
    @Override
    public synchronized void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
    {
        // Every check runs before anything is recorded, so a failed registration leaves any
        // earlier registration of this index in place.
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex, sqlType, scale);
        checkIfOpen();
        checkValidParameterIndex(parameterIndex);
        checkTypeSupported(sqlType);
        if (0 > scale)
        {
            // The error shows the rejected scale next to 0, the smallest allowed.
            throw error(JDBCMessageKey.INVALID_SCALE, ExceptionType.DEFAULT, scale, 0);
        }
        ParameterMetadata metadata = getParameter(parameterIndex);
        if (!isOutput(metadata))
        {
            // Registering a plain input parameter fails, and the message names its index.
            throw error(JDBCMessageKey.INVALID_REGISTER_TYPE, ExceptionType.NON_TRANSIENT, "at index " + parameterIndex);
        }
        // The parameter's declared type must be convertible to the requested one, because
        // getOutputParameterValue converts to it on every read.
        if (!TypeConverter.canConvert(metadata.getTypeMetadata().getType(), sqlType))
        {
            throw error(JDBCMessageKey.INVALID_PARAM_TYPE, ExceptionType.DATA, parameterIndex, TypeNames.getTypeName(sqlType));
        }
        m_registeredTypes.put(parameterIndex, sqlType);
        // Only exact numeric types keep a scale; for any other type the scale argument is dropped.
        if (TypeUtilities.isExactNumericType(sqlType))
        {
            m_parameterScale.put(parameterIndex, scale);
        }
        // getOutputParameterOnlyIndex is 1-based and the flag list 0-based: the second output
        // parameter sets element 1.
        m_parameterRegistered.set(getOutputParameterOnlyIndex(parameterIndex) - 1, Boolean.TRUE);
    }

    /**
     * The type name of a user-defined type is not used: there are none.
     */
    @Override
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
    {
        registerOutParameter(parameterIndex, sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException
    {
        registerOutParameter(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
    {
        registerOutParameter(getParameterIndex(parameterName), sqlType, scale);
    }

    @Override
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
    {
        registerOutParameter(getParameterIndex(parameterName), sqlType, typeName);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x) throws SQLException
    {
        // Named setters resolve the name with getParameterIndex and then reuse the indexed setters
        // inherited from SPreparedStatement.
        setAsciiStream(getParameterIndex(parameterName), x);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
    {
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException
    {
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
    {
        setBigDecimal(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x) throws SQLException
    {
        setBinaryStream(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
    {
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException
    {
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    @Override
    public void setBlob(String parameterName, Blob x) throws SQLException
    {
        // The BLOB, CLOB, NCLOB, ROWID, SQLXML and URL setters by name throw notCapable without
        // resolving the name, so even an unknown name gets that error.
        throw notCapable();
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setBoolean(String parameterName, boolean x) throws SQLException
    {
        setBoolean(getParameterIndex(parameterName), x);
    }

    @Override
    public void setByte(String parameterName, byte x) throws SQLException
    {
        setByte(getParameterIndex(parameterName), x);
    }

    @Override
    public void setBytes(String parameterName, byte[] x) throws SQLException
    {
        setBytes(getParameterIndex(parameterName), x);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException
    {
        setCharacterStream(getParameterIndex(parameterName), reader);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
    {
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException
    {
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    @Override
    public void setClob(String parameterName, Clob x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setClob(String parameterName, Reader reader) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setClob(String parameterName, Reader reader, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setDate(String parameterName, Date x) throws SQLException
    {
        setDate(getParameterIndex(parameterName), x);
    }

    @Override
    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
    {
        setDate(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setDouble(String parameterName, double x) throws SQLException
    {
        setDouble(getParameterIndex(parameterName), x);
    }

    @Override
    public void setFloat(String parameterName, float x) throws SQLException
    {
        setFloat(getParameterIndex(parameterName), x);
    }

    @Override
    public void setInt(String parameterName, int x) throws SQLException
    {
        setInt(getParameterIndex(parameterName), x);
    }

    @Override
    public void setLong(String parameterName, long x) throws SQLException
    {
        setLong(getParameterIndex(parameterName), x);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader value) throws SQLException
    {
        setNCharacterStream(getParameterIndex(parameterName), value);
    }

    @Override
    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException
    {
        setNCharacterStream(getParameterIndex(parameterName), value, length);
    }

    @Override
    public void setNClob(String parameterName, NClob value) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setNClob(String parameterName, Reader reader) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setNString(String parameterName, String value) throws SQLException
    {
        setNString(getParameterIndex(parameterName), value);
    }

    @Override
    public void setNull(String parameterName, int sqlType) throws SQLException
    {
        setNull(getParameterIndex(parameterName), sqlType);
    }

    @Override
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
    {
        setNull(getParameterIndex(parameterName), sqlType, typeName);
    }

    @Override
    public void setObject(String parameterName, Object x) throws SQLException
    {
        setObject(getParameterIndex(parameterName), x);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
    {
        setObject(getParameterIndex(parameterName), x, targetSqlType);
    }

    @Override
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
    {
        setObject(getParameterIndex(parameterName), x, targetSqlType, scale);
    }

    @Override
    public void setRowId(String parameterName, RowId x) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setShort(String parameterName, short x) throws SQLException
    {
        setShort(getParameterIndex(parameterName), x);
    }

    @Override
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public void setString(String parameterName, String x) throws SQLException
    {
        setString(getParameterIndex(parameterName), x);
    }

    @Override
    public void setTime(String parameterName, Time x) throws SQLException
    {
        setTime(getParameterIndex(parameterName), x);
    }

    @Override
    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
    {
        setTime(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x) throws SQLException
    {
        setTimestamp(getParameterIndex(parameterName), x);
    }

    @Override
    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
    {
        setTimestamp(getParameterIndex(parameterName), x, cal);
    }

    @Override
    public void setURL(String parameterName, URL val) throws SQLException
    {
        throw notCapable();
    }

    @Override
    public boolean wasNull() throws SQLException
    {
        // The flag reflects the last getter call, not the last execution; beginExecution does not
        // reset it.
        checkIfOpen();
        return m_wasNull;
    }

    /**
     * @throws SQLException If the type cannot be read back from an output parameter.
     */
    protected void checkTypeSupported(int jdbcType) throws SQLException
    {
        // REF_CURSOR, REF, STRUCT, DISTINCT, DATALINK, ROWID, SQLXML, BLOB, CLOB and NCLOB are
        // refused. Every other type code passes here, including unknown ones, and is left to the
        // conversion check in registerOutParameter.
        switch (jdbcType)
        {
            case Types.REF_CURSOR:
            case Types.REF:
            case Types.STRUCT:
            case Types.DISTINCT:
            case Types.DATALINK:
            case Types.ROWID:
            case Types.SQLXML:
            case Types.BLOB:
            case Types.CLOB:
            case Types.NCLOB:
                throw notCapable();
            default:
                break;
        }
    }

    /**
     * @return The 1-based index of the named parameter; names are matched ignoring case.
     */
    protected int getParameterIndex(String parameterName) throws SQLException
    {
        // A linear scan in parameter order: when two names match ignoring case, the first wins. A
        // null name matches nothing and ends in INVALID_PARAM_INDEX.
        for (int i = 0; i < m_parameterMetadata.size(); i++)
        {
            if (null != parameterName && parameterName.equalsIgnoreCase(m_parameterMetadata.get(i).getName()))
            {
                return i + 1;
            }
        }
        throw error(JDBCMessageKey.INVALID_PARAM_INDEX, ExceptionType.DEFAULT, parameterName);
    }

    /**
     * @return The 1-based position of the parameter among the output parameters.
     * @throws SQLException If it is no output parameter.
     */
    protected int getOutputParameterOnlyIndex(int parameterIndex) throws SQLException
    {
        checkValidParameterIndex(parameterIndex);
        // An input-only parameter has no place among the outputs, so it is refused before the
        // count.
        if (!isOutput(getParameter(parameterIndex)))
        {
            throw error(JDBCMessageKey.INVALID_OUTPUT_INDEX, ExceptionType.DEFAULT, parameterIndex);
        }
        // Counts the output parameters among the first parameterIndex ones, this one included: for
        // IN, OUT, IN, INOUT, index 4 gives 2 and index 2 gives 1.
        int position = 0;
        for (ParameterMetadata metadata : m_parameterMetadata.subList(0, parameterIndex))
        {
            position += isOutput(metadata) ? 1 : 0;
        }
        return position;
    }

    /**
     * @return The value of an output parameter after execution, as its registered type.
     */
    protected DataWrapper getOutputParameterValue(int parameterIndex) throws SQLException
    {
        // Called for its checks alone, so a non-output index fails here before the map lookup.
        getOutputParameterOnlyIndex(parameterIndex);
        DataWrapper value = m_outputValues.get(parameterIndex);
        // No wrapper means getInputValue has not run for this index since the last beginExecution,
        // as before the first execution.
        if (null == value)
        {
            throw error(JDBCMessageKey.INVALID_OUTPUT_INDEX, ExceptionType.DEFAULT, parameterIndex);
        }
        Integer type = m_registeredTypes.get(parameterIndex);
        try
        {
            // Without a registered type the wrapper is returned as the executor left it. Otherwise
            // a converted wrapper comes back, so each read converts afresh.
            return (null == type) ? value : TypeConverter.toType(value, value.getObject(), type, m_warningListener);
        }
        catch (IncorrectTypeException e)
        {
            // The converter's type error is reported as a mismatch on the stored value.
            throw mismatch(value.getObject());
        }
        catch (ErrorException e)
        {
            throw toSQLException(e);
        }
    }

    /**
     * Also checks every output parameter is registered.
     */
    @Override
    void beginExecution() throws SQLException
    {
        // The superclass checks run first and the registration flags second. Previous outputs are
        // cleared only once both pass, so a refused execution leaves them readable.
        super.beginExecution();
        if (m_parameterRegistered.contains(Boolean.FALSE))
        {
            // The error does not say which output parameter is still unregistered.
            throw error(JDBCMessageKey.NOT_OUTPUT_REGISTERED, ExceptionType.NON_TRANSIENT);
        }
        m_outputValues.clear();
    }

    /**
     * An output parameter is passed a DataWrapper of its own, a copy of its input value or NULL,
     * for the query executor to fill.
     */
    @Override
    DataWrapper getInputValue(Map<Integer, DataWrapper> values, int parameterIndex, ParameterMetadata metadata)
        throws SQLException
    {
        if (!isOutput(metadata))
        {
            return super.getInputValue(values, parameterIndex, metadata);
        }
        DataWrapper input = values.get(parameterIndex);
        // A new wrapper per output parameter: what the executor writes goes into it and does not
        // change the input value stored in the map.
        DataWrapper output = new DataWrapper();
        try
        {
            if (null == input)
            {
                // With no input set, the NULL takes the registered type if there is one, else the
                // parameter's declared type.
                output.setNull(m_registeredTypes.getOrDefault(parameterIndex, (int) metadata.getTypeMetadata().getType()));
            }
            else
            {
                // An input value keeps its own type, not the registered one; conversion to the
                // registered type happens on read.
                output.setData(input.getType(), input.getObject());
            }
        }
        catch (IncorrectTypeException e)
        {
            throw mismatch(input.getObject());
        }
        // Kept by index so that getOutputParameterValue can read after execution what the executor
        // wrote into this wrapper.
        m_outputValues.put(parameterIndex, output);
        return output;
    }

    private SQLException error(JDBCMessageKey key, ExceptionType type, Object... args)
    {
        // Every error raised in this class goes through ExceptionConverter with the statement's
        // warning listener.
        return ExceptionConverter.getInstance().toSQLException(key, m_warningListener, type, args);
    }

    private Number getNumber(int parameterIndex, int sqlType) throws SQLException
    {
        Number value = (Number) getOutput(parameterIndex, sqlType);
        // NULL becomes 0, which the JDBC primitive getters return for NULL; wasNull tells it apart
        // from a real 0.
        return (null == value) ? 0 : value;
    }

    /**
     * @return The value converted to sqlType, in the class DataWrapper keeps that type as; null
     *         for NULL.
     */
    private Object getOutput(int parameterIndex, int sqlType) throws SQLException
    {
        DataWrapper value = readOutput(parameterIndex);
        try
        {
            // A second conversion, from the wrapper readOutput returned to the getter's type: an
            // INTEGER output read through getString, for example, is converted to VARCHAR here.
            return (null == value) ? null
                : TypeConverter.toType(value, value.getObject(), sqlType, m_warningListener).getObject();
        }
        catch (IncorrectTypeException e)
        {
            // Only reached for a non-null value, since the conversion is skipped for null.
            throw mismatch(value.getObject());
        }
        catch (ErrorException e)
        {
            throw toSQLException(e);
        }
    }

    private ParameterMetadata getParameter(int parameterIndex) throws SQLException
    {
        // Only the upper bound is tested here; the callers shown call checkValidParameterIndex
        // first. Index 1 maps to list element 0.
        if (m_parameterMetadata.size() < parameterIndex)
        {
            throw error(JDBCMessageKey.INVALID_PARAM_INDEX, ExceptionType.DEFAULT, parameterIndex);
        }
        return m_parameterMetadata.get(parameterIndex - 1);
    }

    private static boolean isOutput(ParameterMetadata metadata)
    {
        ParameterType type = metadata.getParameterType();
        // RETURN_VALUE counts as output, so a function's result is registered and read like an OUT
        // parameter.
        return ParameterType.OUTPUT == type || ParameterType.INPUT_OUTPUT == type || ParameterType.RETURN_VALUE == type;
    }

    /**
     * @return The output value, or null for NULL, which wasNull then tells.
     */
    private DataWrapper readOutput(int parameterIndex) throws SQLException
    {
        // Each getter logs its entrance here and fails on a closed statement before any lookup.
        LogUtilities.logFunctionEntrance(m_logger, parameterIndex);
        checkIfOpen();
        DataWrapper value = getOutputParameterValue(parameterIndex);
        // A missing wrapper and one holding NULL both set the flag, and both make the getter see
        // null.
        m_wasNull = null == value || value.isNull();
        return m_wasNull ? null : value;
    }
}
