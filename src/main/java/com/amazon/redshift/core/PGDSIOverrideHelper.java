package com.amazon.redshift.core;

import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.BaseConnectionFactory;
import com.amazon.jdbc.common.SWarningListener;
import com.amazon.redshift.client.PGClient;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ExceptionType;
import com.amazon.utilities.TypeNames;
import com.amazon.utilities.conversion.TypeConverter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for statement parameter handling and connection validation.
 */
public class PGDSIOverrideHelper
{
	/**
     * Check that parameterIndex refers to a valid parameter.
     * 
     * @param parameterIndex one-based parameter index.
     * @param parameterCount count of statement parameters.
     * @param statement the statement the parameter belongs to.
     * @param warningListener warning listener.
     * @throws SQLException if the parameter index is invalid.
     */
    public static void checkValidParameterIndex(
		final int parameterCount,
		final int parameterIndex,
		final PGJDBCStatement statement,
		final SWarningListener warningListener) throws SQLException
    {
        if (1 <= parameterIndex  &&   parameterCount >= parameterIndex)
        {
            return;
        }

		// Reached for an index below 1 or above the count; the message reports the index.
		throw ExceptionConverter.getInstance().toSQLException(
			JDBCMessageKey.INVALID_PARAM_INDEX,
			warningListener,
			ExceptionType.DEFAULT, 
			String.valueOf(parameterIndex));
    }
    
    
 
	/**
	 * Validates an output parameter registration and saves its scale.
	 */
    public static synchronized void registerOutParameter(
		final int parameterIndex,
		final int sqlType,
		final int scale,
		final SWarningListener warningListener,
		final List<ParameterType> parameterTypes,
		final Map<Integer, Integer> scales,
		int registerOutCount,
		final ArrayList<ParameterMetadata> paramMetadata) throws SQLException
    {
        // Validate value of 'scale'.
        if (0 > scale)
        {
			// Negative scales are rejected; the message reports the given value and the minimum of
			// 0.
			throw ExceptionConverter.getInstance().toSQLException(
				JDBCMessageKey.INVALID_SCALE, 
				warningListener, 
				ExceptionType.DEFAULT,
				String.valueOf(scale), 
				"0");
        }

        // Validate type of parameter at given parameterIndex.
        if (ParameterType.INPUT == parameterTypes.get(parameterIndex - 1))
        {
			// Produces e.g. "p1" at index 2 for a named parameter, or just at index 2 when the
			// name is null. The lists are read with parameterIndex - 1, so the index is one-based.
			StringBuilder builder = new StringBuilder();
            // If parameter name exists, then include it in the error message.
            final String parameterName = paramMetadata.get(parameterIndex - 1).getName();
            if (null != parameterName)
            {
                builder.append("\"");
                builder.append(parameterName);
                builder.append("\" ");
            }

            builder.append("at index ");
            builder.append(String.valueOf(parameterIndex));

			throw ExceptionConverter.getInstance().toSQLException(
				JDBCMessageKey.INVALID_REGISTER_TYPE, 
				warningListener, 
				ExceptionType.NON_TRANSIENT, 
				builder);
        }
        
        // Validate type of parameter can be converted.
		if(TypeConverter.canConvert(
			paramMetadata.get(parameterIndex - 1).getTypeMetadata().getType(), 
			sqlType) == false)
        {
			// Fails when the declared parameter type cannot be converted to the requested sqlType;
			// the message names the index and the type name.
			throw ExceptionConverter.getInstance().toSQLException(
				JDBCMessageKey.INVALID_PARAM_TYPE, 
				warningListener,
				ExceptionType.DATA, 
				String.valueOf(parameterIndex), 
				TypeNames.getTypeName(sqlType));
        }

        // Save value of 'scale'.
        if ((null != scales) && 
			TypeUtilities.isExactNumericType(sqlType))
        {
            // Scale is kept only for exact numeric types and only when a map was given;
            // registering the same index again replaces the earlier scale.
            scales.put(parameterIndex, scale);
        }
    }
    
    
    /**
     * Get parameter output at parameterIndex.
     *
     * @param parameterIndex - one-based parameter index.
     * @param row       - ResultSet instance which holds output parameter(s).
     * @param targetType - target type to retrieve.
     * @return value of output parameter, or null if the result set is unavailable.
     * @throws SQLException              when reading from the result set fails.
     */
    public static DataWrapper getOutputParameterValue(
		final int parameterIndex,
		ResultSet row,
		final int targetType,
		final ArrayList<ParameterMetadata> paramMetadata,
		final int columnIndex,
		final int unknownTargetType) throws SQLException
    {
        // If result set is unavailable, return null.
        if (null ==  row)
        {
        	// Callers get null, not an empty wrapper, when no result set is available.
        	return null;
        }
        
		// The cursor is moved only if it has not been moved yet, so later calls read the same row
		// without advancing.
		if(row.isBeforeFirst() == true)
		{
			row.next();
		}
		
		// Metadata is looked up with the one-based parameterIndex, while the column is read with
		// columnIndex.
		final ParameterMetadata parameterMetadata = paramMetadata.get(parameterIndex - 1);
        DataWrapper paramValue = new DataWrapper();
        int type = parameterMetadata.getTypeMetadata().getType();
		// A known target type overrides the declared type; unknownTargetType keeps the
		// declared one.
		if( targetType != unknownTargetType
			&& type != targetType)
		{
			type = targetType;            
		}
    switch (type)
    {
        case Types.SMALLINT:
            paramValue.setSmallInt(row.getShort(columnIndex));
            break;

        case Types.INTEGER:
            paramValue.setInteger(row.getInt(columnIndex));
            break;

        case Types.REAL:
            paramValue.setReal(row.getFloat(columnIndex));
            break;

        case Types.DOUBLE:
        	paramValue.setDouble(row.getDouble (columnIndex));
            break;

        case Types.CHAR:
            paramValue.setChar(row.getString(columnIndex));
            break;

        case Types.VARCHAR:
			paramValue.setVarChar(row.getString(columnIndex));
			break;

        case Types.DATE:
            paramValue.setDate(row.getDate(columnIndex));
            break;

        case Types.TIME:
            paramValue.setTime(row.getTime(columnIndex));
            break;

        case Types.TIMESTAMP:
            paramValue.setTimestamp(row.getTimestamp(columnIndex));
            break;

        case Types.BIGINT:
            paramValue.setBigInt(row.getLong(columnIndex));
            break;

        case Types.BIT:
        case Types.BOOLEAN:
            paramValue.setBoolean(row.getBoolean(columnIndex));
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
            paramValue.setNumeric(row.getBigDecimal(columnIndex));
            break;

        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            paramValue.setLongVarBinary(row.getBytes(columnIndex));
            break;

        // Any type not listed above is read as a string and stored as VARCHAR.
        default:
			paramValue.setVarChar(row.getString(columnIndex));
			break;
        }
        if (row.wasNull())
        {
            paramValue.setNull(type);
        }
        return paramValue;
    }
    
    
    /**
     * Checks that all output parameters are registered and that the registered
     * type matches the expected type.
     */
    public static synchronized void execute(
		ArrayList<ParameterMetadata> paramMetadata, 
		List<Boolean> isOutputRegistered,
		ILogger log,
		SWarningListener warningListener,
		final ParameterMetadata parameterMetadata,
		final int targetType) throws SQLException
    {
		LogUtilities.logFunctionEntrance(log);
        // If all output parameters are not registered, complain.
		if ( isOutputRegistered.contains(Boolean.FALSE))
		{
			// One unregistered output parameter fails the call before the type check runs.
			SQLException exception=ExceptionConverter.getInstance().toSQLException(
				JDBCMessageKey.NOT_OUTPUT_REGISTERED, 
				warningListener, 
				ExceptionType.NON_TRANSIENT);
			LogUtilities.logError(exception, log);		
			throw(exception);            
		}
        //check the registered type and the actual type.
       
		if(	null != parameterMetadata 
			&& parameterMetadata.getParameterType() == ParameterType.OUTPUT
			&& parameterMetadata.getTypeMetadata().getType() != (short) targetType)
		{
			// targetType is narrowed to short before the comparison, so only its low 16 bits are
			// matched. The message shows both type codes.
			SQLException exception=ExceptionConverter.getInstance().toSQLException(
				"INCONSISTENT TYPE REGISTERED", 
				"EXPECTED java.sql.type="+parameterMetadata.getTypeMetadata().getType()
				+ " HOWEVER java.sql.type="+targetType+" REGISTERED",
				0,
				ExceptionType.NON_TRANSIENT);

			LogUtilities.logError(exception, log);		
			throw(exception);   
		}
    }
    
 
    /**
     * This function checks if the connection is valid.
     * @return true if the connection is valid, or if the check is disabled or fails.
     */
	public static boolean checkIsValidQuery(
		final PGJDBCConnection connection)
	{
		final PGClient postgresqlClient = connection.getPostgresqlClient();
		boolean result = false;
		
		// With the check disabled, the client is not asked and the connection is reported as
		// valid.
		if(connection.getConnectionSettings().m_disableIsValid  == true)
		{
			result=true;
		}
        else 
        {
            try
            {
                result=postgresqlClient.isValid();
            }
            catch (final Exception e)
            {  
                BaseConnectionFactory.s_Messages.createGeneralException(
					e.getMessage(),
					e.getCause());
				// A check that throws reports the connection as not valid.
				result=false;
            }	 
        }  
        return result;
	}
    
    
    /**
     * Get output parameter only index for given parameter index.
     *
     * @param parameterIndex - one-based parameter index.
     * @param parameterTypes - parameter types.
     * @return index of parameter among the output parameters.
     * @throws SQLException              when the parameter is not an output parameter.
     */
    public static int getOutputParameterOnlyIndex(
		final int parameterIndex,
		final List<ParameterType> parameterTypes,
		final SWarningListener warningListener) throws SQLException
    {
        // Validate parameter metaData and parameterIndex.
        if (parameterTypes.isEmpty() || 
			ParameterType.INPUT == parameterTypes.get(parameterIndex - 1))
        {
			// An empty type list or an INPUT parameter cannot be read as output. An index outside
			// 1..size on a non-empty list throws IndexOutOfBoundsException instead.
			throw ExceptionConverter.getInstance().toSQLException(
				JDBCMessageKey.INVALID_RETRIEVE_TYPE, 
				warningListener,
				ExceptionType.DATA, 
				String.valueOf(parameterIndex));
        }
        
        // From all parameter types, get only output parameter for provided parameterIndex.
        int parameterCount = 0;
        // Counts non-INPUT parameters up to and including parameterIndex, giving its one-based
        // position among outputs. For example, [INPUT, OUTPUT, INPUT, OUTPUT] with index 4 gives
        // 2.
        for (int index = 0; index < parameterIndex; index++)
        {
            if (ParameterType.INPUT != parameterTypes.get(index))
            {
                ++parameterCount;
            }
        }

        // Validate provided parameterIndex is a valid output parameter type.
        if (0 == parameterCount)
        {
			throw ExceptionConverter.getInstance().toSQLException(
				JDBCMessageKey.INVALID_OUTPUT_INDEX, 
				warningListener, 
				ExceptionType.DEFAULT, 
				String.valueOf(parameterIndex));
        }

        return parameterCount;
    }
}
