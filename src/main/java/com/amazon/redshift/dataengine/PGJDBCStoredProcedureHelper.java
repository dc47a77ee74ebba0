/*
 * Reads a stored procedure's argument metadata from the server catalog and turns it into the
 * inherited parameter list, procedure name, function flag, output count and first input/output
 * indexes. getArgInfoForStoredProcedure builds a catalog query once per helper, choosing
 * pg_proc_info on Redshift and pg_proc otherwise, and then caches it. It runs the query on the
 * connection's client and requires exactly one matching row. It then decodes the modes, all-types,
 * types and names columns with getArrayFromStringArray. A scalar return type is added first as a
 * return-value entry, followed by one entry per argument type in catalog order.
 */
package com.amazon.redshift.dataengine;

import com.amazon.antlr4.sql.escaper.AbstractStoredProcedureHelper;
import com.amazon.dsi.dataengine.interfaces.IArray;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.core.PGJDBCConnection;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;

import java.math.BigInteger;
import java.sql.Types;
import java.util.ArrayList;

public class PGJDBCStoredProcedureHelper extends AbstractStoredProcedureHelper {
    /**
     * Prefix of the catalog query, built on the first call and reused afterwards; the server kind
     * it depends on comes from the connection, which does not change for this helper.
     */
    private String m_storedProcedureMetadataQuery = null;
    protected PGJDBCConnection m_conn;
    private ILogger m_log;
    private IWarningListener m_warningListener = null;

    /**
     * The logger and warning listener are taken from the connection once and used for every
     * catalog query this helper runs.
     */
    public PGJDBCStoredProcedureHelper(PGJDBCConnection conn) {
        this.m_conn = conn;
        this.m_log = m_conn.getPostgresqlClient().getClientLogger();
        this.m_warningListener = conn.getWarningListener();
    }

    @Override
    public void getArgInfoForStoredProcedure(String procedureName, String schemaName) throws Exception {
        LogUtilities.logFunctionEntrance(m_log);

        if (null == procedureName) {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_PROCEDURE_PARSE_ERROR, new String[]{"Couldn't extract procedure name from query."});
        }

        m_procedureName = procedureName;
        m_paramsInfo = new ArrayList<>();

        // Only the prefix is cached; the name and schema filters are appended on every call.
        if (null == m_storedProcedureMetadataQuery) {
        	
        	String catalogTable;
        	String returnType = "prorettype";
        	
            if (m_conn.isRedshiftServer()) {
            	catalogTable = "pg_proc_info";
            	
            } else {
            	catalogTable = "pg_proc";
            	// Here a procedure returns void or record; prokind tells it, and it is read as 0.
            	returnType = "case prokind when 'p' then 0::oid else prorettype end";
            }
        	
            // The column order fixes the indexes read back below: 0 modes, 1 all argument types, 2
            // input argument types, 3 names, 4 return type. ILIKE makes the name match
            // case-insensitive.
            m_storedProcedureMetadataQuery = "select proargmodes, proallargtypes, proargtypes, proargnames, " + returnType + " from " + catalogTable + 
            		" join pg_namespace ON pg_namespace.oid = pronamespace where proname ILIKE ";
        }

        // Quotes are doubled so the names stay inside the string literals.
        String query = m_storedProcedureMetadataQuery + "'" + procedureName.replace("'", "''") + "'";

        // Without a schema, a name that exists in two schemas returns two rows and ends in the
        // overloaded error below.
        if (null != schemaName) {
            query += " and nspname ILIKE '" + schemaName.replace("'", "''") + "'";
        }

        PGMessagingContext context = m_conn.getPostgresqlClient().directExecute(query, false, 0, 0, m_warningListener, false, 0);
        PGResultSet set = new PGResultSet(context, m_log);

        // No row means no procedure matched, so the set is closed before SP_NOT_EXISTING is
        // thrown.
        if (!set.moveToNextRow()) {
            set.close();
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.SP_NOT_EXISTING.name(), new String[]{procedureName});
        }

        DataWrapper argmodesWrapper = new DataWrapper();
        DataWrapper argTypesWrapper = new DataWrapper();
        DataWrapper argTypesAllWrapper = new DataWrapper();
        DataWrapper paramNamesWrapper = new DataWrapper();
        DataWrapper returnTypeWrapper = new DataWrapper();

        set.getData(0, 0, 0, argmodesWrapper);
        set.getData(1, 0, 0, argTypesAllWrapper);
        set.getData(2, 0, 0, argTypesWrapper);
        set.getData(3, 0, 0, paramNamesWrapper);
        set.getData(4, 0, 0, returnTypeWrapper);

        // A second row means the name (and schema, if given) matched more than one procedure; only
        // the first row has been read.
        boolean isOverloaded = set.moveToNextRow();
        // The row is read, so the result set and its operation are released.
        set.close();
        if (isOverloaded) {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.SP_OVERLOADED, procedureName);
        }

        String[] argTypesArray = null;
        String[] argModes = null;
        boolean noProArgModes = false;
        boolean isFirstInParamSet=false;
        boolean isFirstOutParamSet=false;

        // The list is cleared again, so a return entry or arguments from a previous call never
        // carry over.
        m_paramsInfo = new ArrayList<>();

        // Return type of the stored procedure.
        int returnTypeOid = 0;

        // If it's a function, there should be a row for the return type.
        if (null != returnTypeWrapper) {
            BigInteger returnTypeValue = returnTypeWrapper.getBigInt();

            // Zero means no return value; on PostgreSQL the query's case expression also yields 0
            // for procedures. For example, a function returning int4 (oid 23) maps to an integer
            // SQL type, which is a number type, so it gets a return entry at index 0 and the first
            // output index becomes 0.
            if (!returnTypeValue.equals(BigInteger.ZERO))
            {
                m_isFunction = true;
                returnTypeOid = returnTypeValue.intValue();

                int type = PGDataTypeUtilities.oidToSQLType(returnTypeOid);

                // Only scalar return types get an entry in the parameter list: boolean (BIT) and
                // refcursor (OTHER) are scalars too.
                if (TypeUtilities.isCharacterOrBinaryType(type) || TypeUtilities.isDateTimeType(type) ||
                    TypeUtilities.isNumberType(type) || TypeUtilities.isIntervalType(type) ||
                    Types.BIT == type || Types.OTHER == type)
                {
                    // We add an entry for the return code, which appears first in the parameter list.
                    ParamInfo ret = new ParamInfo(ParameterType.RETURN_VALUE.getIntValue(), "ret", returnTypeOid);
                    m_paramsInfo.add(ret);
                    m_firstOutputParameter = 0;
                    m_outputParamCount++;
                    isFirstOutParamSet = true;
                }
            }
        }

        // An empty modes array sends control to the else branch: every argument stays INPUT and
        // the types come from proargtypes instead of proallargtypes.
        IArray argModesArray = argmodesWrapper.getArray();

        if (null != argModesArray && !argModesArray.getStringRepresentation().isEmpty()) {
            argModes = getArrayFromStringArray(argModesArray.getStringRepresentation());
            String types;
        

            // The all-types column can arrive as an array or as text; a type of 0 or any non-array
            // type is read as varchar.
            if (0 != argTypesAllWrapper.getType()) {
                if (Types.ARRAY == argTypesAllWrapper.getType()) {
                    types = argTypesAllWrapper.getArray().getStringRepresentation();
                } else {
                    types = argTypesAllWrapper.getVarChar();
                }
            } else {
                types = argTypesAllWrapper.getVarChar();
            }

            // For example, "{23,25,1043}" yields ["23","25","1043"].
            argTypesArray = getArrayFromStringArray(types);
        } else {
            noProArgModes = true;

            if (null != argTypesWrapper && !argTypesWrapper.getVarChar().isEmpty()) {
                // proargtypes arrives as space-separated text, so "23 25" splits into ["23","25"].
                argTypesArray = argTypesWrapper.getVarChar().split(" ");
            }
        }

        String[] proargnames = null;
        boolean noProArgNames = false;
        IArray paramNames = paramNamesWrapper.getArray();

        if (null != paramNames && !paramNames.getStringRepresentation().isEmpty()) {
            proargnames = getArrayFromStringArray(paramNames.getStringRepresentation());
        } else {
            noProArgNames = true;
        }

        // With no argument types, the method ends here; the list holds at most the return entry.
        if (null == argTypesArray) {
            return;
        }

        for (int i = 0; i < argTypesArray.length; i++) {
            // Default: a parameter is INPUT by default in PG
            int paramType = ParameterType.INPUT.getIntValue();

            if (!noProArgModes) {
                // Each entry in the types array needs a matching mode; a shorter modes array is
                // reported rather than read past its end.
                if (i >= argModes.length) {
                    throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(PGJDBCMessageKey.PG_PREPARE_CALL_ERROR,
                            "Missing modes information. Expecting " + argTypesArray.length + " values, but only " + argModes.length + " retrieved");
                }

                // "o" is output and "b" is input/output. Any other mode stays INPUT. On PostgreSQL
                // a procedure's CALL takes its OUT arguments too, so they are input/output.
                if (argModes[i].equalsIgnoreCase("o") && (m_isFunction || m_conn.isRedshiftServer())) {
                    // An "o" argument of a function, or any "o" argument on Redshift, is
                    // output-only; every output or input/output argument adds to the output count.
                    paramType = ParameterType.OUTPUT.getIntValue();
                    m_outputParamCount++;
                } else if (argModes[i].equalsIgnoreCase("b") || argModes[i].equalsIgnoreCase("o")) {
                    paramType = ParameterType.INPUT_OUTPUT.getIntValue();
                    m_outputParamCount++;
                }
            }

            String argName = null;

            // The names array can be shorter than the types, and names are kept as split, quotes
            // included; a missing name stays null.
            if (!noProArgNames && i < proargnames.length) {
                argName = proargnames[i];
            }

            // Integer.valueOf throws a NumberFormatException if a type entry is not a decimal oid.
            ParamInfo info = new ParamInfo(paramType, argName, Integer.valueOf(argTypesArray[i]));

            // i is the argument's position among the arguments; the return entry added earlier is
            // not counted in it.
            if (!isFirstInParamSet && 
                    (paramType == ParameterType.INPUT.getIntValue() || paramType == ParameterType.INPUT_OUTPUT.getIntValue())) {
                m_firstInputParameter = i;
                isFirstInParamSet = true;
            }

            // When the return entry has already set the first output index to 0, output arguments
            // leave it unchanged.
            if (!isFirstOutParamSet && 
                    (paramType == ParameterType.OUTPUT.getIntValue() || paramType == ParameterType.INPUT_OUTPUT.getIntValue())) {
                    m_firstOutputParameter = i;
                isFirstOutParamSet = true;
            }

            m_paramsInfo.add(info);
        }
    }

    /**
     * Strips one leading '{' and one trailing '}' if present, then splits on commas, so "{i,o,b}"
     * yields ["i","o","b"]. The input must be non-empty, because charAt(0) fails on an empty
     * string; every caller checks for emptiness first.
     */
    private String[] getArrayFromStringArray(String str) {
        int start = 0;
        int end = str.length();

        if ('{' == str.charAt(0)) {
            start = 1;
        }

        if ('}' == str.charAt(str.length() - 1)) {
            end -= 1;
        }

        return str.substring(start, end).split(",");
    }
}
