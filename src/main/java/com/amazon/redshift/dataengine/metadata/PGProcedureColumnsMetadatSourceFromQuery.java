/*
 * Turns each row of a procedure-columns query into several result rows: one for the procedure's
 * own entry, read straight from the query columns, followed by one row per parameter listed in
 * that query row. moveToNextRow walks these generated rows and advances the underlying result set
 * only after the last one. At that point it parses column 19 (space-separated type oids) and
 * column 20 (an array of names) into the fields that getMetadata uses. getMetadata reads stored
 * columns for index 0 and builds each parameter's name, column type, SQL type and type name from
 * the parsed fields. Those fields are set only by moveToNextRow, so a row must be positioned
 * before getMetadata is called.
 */
package com.amazon.redshift.dataengine.metadata;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.core.PGArray;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.dataengine.PGResultSet;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.DatabaseMetaData;

public class PGProcedureColumnsMetadatSourceFromQuery extends PGResultSet implements IMetadataSource {
    /**
     * Number of rows generated for the current query row: one for the procedure's own entry plus
     * one per entry in column 19. It is 1 when that column is null or empty, and 0 only before the
     * first move.
     */
    private int m_paramsnumbers = 0;
    /**
     * Position among the generated rows: 0 for the query row's own entry and k for the k-th
     * parameter. Starting at -1 makes the first moveToNextRow see -1 equal to 0 - 1, so it
     * advances the underlying cursor.
     */
    private int m_paramsIndex = -1;
    /**
     * Type entries of the current query row split on spaces; entry k-1 belongs to generated row k.
     */
    private String[] m_paramsOids;
    /**
     * Parameter names of the current query row, or an empty array when column 20 is null, in which
     * case names are built as $k.
     */
    private String[] m_paramsNames;

    // ===========================Class functions===========================

    /**
     * Constructs a new procedure columns metadata source backed by a query result.
     * 
     * @param context
     *        The messaging context.
     * @param in_stringBufferSize
     *        Not used.
     * @param log
     *        A reference to a log object.
     */
    public PGProcedureColumnsMetadatSourceFromQuery(
            PGMessagingContext context, int in_stringBufferSize,
            ILogger log) {
        super(context, log);
    }

    // ===========================Class functions===========================

    // ===========================Interface functions===========================


    @Override
    public boolean getMetadata(MetadataSourceColumnTag in_columnTag,
            long in_offset,
            long in_length,
            DataWrapper inout_data) throws ErrorException {
        LogUtilities.logFunctionEntrance(m_log, in_columnTag, in_offset, in_length);

        switch (in_columnTag) {
            case CATALOG_NAME:
                return super.getData(0, in_offset, in_length, inout_data);

            case SCHEMA_NAME:
                return super.getData(1, in_offset, in_length, inout_data);

            case PROCEDURE_NAME:
                return super.getData(2, in_offset, in_length, inout_data);

            case COLUMN_NAME:
                // After any moveToNextRow, either the index is 0 or m_paramsnumbers exceeds 1, so
                // one of these two branches applies.
                if(0 == m_paramsIndex) {
                    return super.getData(3, in_offset, in_length, inout_data);
                }
                else if(m_paramsnumbers > 1) {
                    if(0 == m_paramsNames.length) {
                        // Without names, parameter k is called $k; for example, the second
                        // parameter becomes $2.
                        inout_data.setVarChar("$"+Integer.toString(m_paramsIndex));
                    }
                    else {
                        inout_data.setVarChar(m_paramsNames[m_paramsIndex-1]);
                    }
                    return false;
                }
            case PROCEDURE_COLUMN_TYPE:
                if(0 == m_paramsIndex) {
                    return super.getData(4, in_offset, in_length, inout_data);
                }
                else if(m_paramsnumbers > 1) {
                    // The parameter types (column 19) are those of the input parameters, so each
                    // parameter row is an IN column.
                    inout_data.setSmallInt(DatabaseMetaData.procedureColumnIn);
                    return false;
                }
            case DATA_TYPE:
                if(0 == m_paramsIndex) {
                    return super.getData(5, in_offset, in_length, inout_data);
                }
                else if(m_paramsnumbers > 1) {
                    // Only the text after the last underscore is kept, if there is one: the entry
                    // 1_22 yields oid 22, and the entry 22 is used as is.
                    String paramOids = m_paramsOids[m_paramsIndex-1];
                    String[]arrayOids =  paramOids.split("_");
                    if (arrayOids.length >= 2) {
                        paramOids = arrayOids[arrayOids.length - 1];
                    }
                    // A non-numeric entry makes parseInt throw NumberFormatException, which this
                    // method does not catch.
                    int oid = Integer.parseInt(paramOids);
                    inout_data.setSmallInt(PGDataTypeUtilities.oidToSQLType(oid));
                    return false;
                }
            case DATA_TYPE_NAME:
                if(0 == m_paramsIndex) {
                    super.getData(5, in_offset, in_length, inout_data);
                    try {
                        // The return row's column 5 is already an SQL type, read as a small int
                        // and turned into a type name.
                        short sqlType = inout_data.getSmallInt().shortValue();
                        inout_data.setVarChar(PGDataTypeUtilities.sqlTypeToString(sqlType));
                        return false;
                    } catch (IncorrectTypeException ex) {
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                PGJDBCMessageKey.PG_CATALOG_FUNCTION_ERR.name(),
                                ex, ExceptionType.DATA);
                    }
                }
                else if(m_paramsnumbers > 1) {
                    // Same oid extraction as DATA_TYPE, then the SQL type is narrowed to short and
                    // turned into its name, so a parameter row's DATA_TYPE and DATA_TYPE_NAME
                    // always agree.
                    String paramOids = m_paramsOids[m_paramsIndex-1];
                    String[] arrayOids = paramOids.split("_");
                    if (arrayOids.length >= 2) {
                        paramOids = arrayOids[arrayOids.length - 1];
                    }
                    int oid = Integer.parseInt(paramOids);
                    inout_data.setVarChar(PGDataTypeUtilities.sqlTypeToString(
                            (short) PGDataTypeUtilities.oidToSQLType(oid)));
                    return false;
                }
            case COLUMN_SIZE:
                // From here on, values come from the current query row for every generated row, so
                // all parameter rows of one procedure repeat the values of its own entry. These
                // columns sit one index lower than in the general PROCEDURE_COLUMNS layout.
                return super.getData(6, in_offset, in_length, inout_data);

            case BUFFER_LENGTH:
                return super.getData(7, in_offset, in_length, inout_data);

            case DECIMAL_DIGITS:
                return super.getData(8, in_offset, in_length, inout_data);

            case NUM_PREC_RADIX:
                return super.getData(9, in_offset, in_length, inout_data);

            case NULLABLE:
                return super.getData(10, in_offset, in_length, inout_data);

            case REMARKS:
                return super.getData(11, in_offset, in_length, inout_data);

            case COLUMN_DEF:
                return super.getData(12, in_offset, in_length, inout_data);

            case SQL_DATA_TYPE:
                return super.getData(13, in_offset, in_length, inout_data);

            case SQL_DATETIME_SUB:
                return super.getData(14, in_offset, in_length, inout_data);

            case CHAR_OCTET_LENGTH:
                return super.getData(15, in_offset, in_length, inout_data);

            case ORDINAL_POSITION:
                // Generated rather than read: 0 for the procedure's own entry and k for parameter
                // k, so index 16 of the row is never read.
                inout_data.setInteger(m_paramsIndex);
                return false;

            case IS_NULLABLE:
                return super.getData(17, in_offset, in_length, inout_data);

            case SPECIFIC_NAME:
                // Indexes 19 and 20, which follow, hold the parameter types and names that
                // moveToNextRow consumes.
                return super.getData(18, in_offset, in_length, inout_data);

            case IS_RESULT_SET:
                // Always false
                inout_data.setBoolean(false);
                return false;

            case USER_DATA_TYPE:
                // Always zero
                inout_data.setSmallInt(0);
                return false;

            default:
                throw DSIDriver.s_DSIMessages.createGeneralException(
                        DSIMessageKey.INVALID_COLNUM.name(),
                        new String[] { in_columnTag.toString() },
                        ExceptionType.DEFAULT);
        }

    }

    /**
     * While parameters remain, this only increments the index and returns true without moving the
     * cursor. On the last generated row it resets the per-row state, advances the underlying
     * result set and parses columns 19 and 20. Example: column 19 holding 11 22 gives
     * m_paramsnumbers 3, so successive calls yield the procedure's entry, then parameter 1, then
     * parameter 2, and the next call moves the cursor again.
     */
    @Override
    public boolean moveToNextRow() throws ErrorException {
        boolean ret = false;
        try {
            if(m_paramsIndex == (m_paramsnumbers-1)) {
                // Reset first, so that an early return below leaves a procedure with one generated
                // row and no parameters.
                m_paramsIndex = 0;
                m_paramsnumbers = 1;
                m_paramsOids = new String[0];
                m_paramsNames = new String[0];
                // move to the next procedure row
                ret = super.moveToNextRow();
                // update the fields m_paramsOids and m_paramsNames
                DataWrapper wrapper = new DataWrapper();
                super.getData(19, 0L, -1, wrapper);
                String paramOids = wrapper.getVarChar();
                // null value for paramTypes, continue.
                if(null == paramOids || paramOids.equals("")) {
                    return ret;
                }
                // For example, 11 22 splits into two entries, giving three generated rows
                // including the procedure's own.
                m_paramsOids = paramOids.split(" ");
                m_paramsnumbers = m_paramsOids.length + 1;
                m_paramsIndex = 0;

                DataWrapper wrapper2 = new DataWrapper();
                super.getData(20, 0L, -1, wrapper2);
                // The cast expects column 20 to come back as a PGArray; any other type raises
                // ClassCastException, which the catch below wraps.
                PGArray paramNames = (PGArray) wrapper2.getArray();
                // null value for paramNames, continue.
                if(null == paramNames) {
                    return ret;
                }
                String paramNamesStr = paramNames.getStringRepresentation();
                // Drops the first and last characters of the array text before splitting on
                // commas; for example, {a,b} becomes a,b and then the two names a and b.
                paramNamesStr = paramNamesStr.substring(1, paramNamesStr.length()-1);
                m_paramsNames = paramNamesStr.split(",");
            }
            else {
                // increment index of m_paramsOids and m_paramsNames
                m_paramsIndex ++;
                ret = true;
            }
        } catch (ErrorException ex) {
            // ErrorException passes through unchanged; any other exception is wrapped as
            // PG_CATALOG_FUNCTION_ERR, with String.valueOf turning a null message into the text
            // null.
            throw ex;
        } catch (Exception ex) {
            throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.PG_CATALOG_FUNCTION_ERR, String.valueOf(ex.getMessage()), ex);
        }
        return ret;
    }
}
