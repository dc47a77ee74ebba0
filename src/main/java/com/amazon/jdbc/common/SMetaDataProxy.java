/*
 * Presents the rows of a DSI catalog request as a forward-only JDBC result set whose columns are
 * set by the catalog call rather than by the inner result. The constructor wraps the inner rows,
 * or an empty in-memory source when there are none, records the call, then builds the column list
 * by parsing the space-separated spec from getColumns. In that spec each entry is a name with an
 * optional ":x" type suffix, which getType decodes. Each value read passes through getData, which
 * converts it to its column's JDBC type. Closing also detaches the result from the
 * SDatabaseMetaData that made it, when it was one.
 */
package com.amazon.jdbc.common;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.MetadataSourceID;
import com.amazon.dsi.dataengine.utilities.Nullable;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.utilities.ClientInfoPropertiesMetadataSource;
import com.amazon.support.ILogger;
import com.amazon.utilities.JDBCVersion;
import com.amazon.utilities.MetaDataFactory;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The read-only, forward-only ResultSet of a DatabaseMetaData call: the rows of a catalog request,
 * under the columns JDBC gives for the call. Column i of the DSI result is JDBC column i + 1.
 */
public abstract class SMetaDataProxy extends SForwardResultSet
{
    /** The length given to the character columns. */
    private static final long CHARACTER_LENGTH = 128;

    /**
     * Kept only so that close can deregister this result from it.
     */
    private final DatabaseMetaData m_databaseMetaData;

    /**
     * Selects the column spec; while it is null, generateMetadataList leaves the columns unset.
     */
    private final MetadataSourceID m_sourceID;

    /**
     * @param databaseMetaData The metadata object that made the result.
     * @param innerMetaData The rows; null for a result with no rows.
     * @param sourceID The call the rows answer.
     */
    protected SMetaDataProxy(
        DatabaseMetaData databaseMetaData,
        IResultSet innerMetaData,
        MetadataSourceID sourceID,
        ILogger logger,
        JDBCVersion version) throws SQLException
    {
        // An in-memory source with no names is an empty result.
        super(null, (null == innerMetaData) ? new ClientInfoPropertiesMetadataSource(Map.of()) : innerMetaData, logger);
        // The fields must be assigned before generateMetadataList runs, because it returns early
        // without building anything while m_sourceID is still null.
        m_databaseMetaData = databaseMetaData;
        m_sourceID = sourceID;
        m_jdbcVersion = version;
        generateMetadataList();
    }

    /**
     * Returns the value converted to the column's JDBC type, so every getter reads it as that type.
     */
    @Override
    protected DataWrapper getData(int columnIndex, long maxSize) throws SQLException
    {
        // columnIndex is 1-based and the column list is 0-based. For a COLUMNS call, getData(5,
        // ...) reads list entry 4, DATA_TYPE:i, so the value is converted to INTEGER.
        return convert(
            super.getData(columnIndex, maxSize), m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getType());
    }

    @Override
    public void close() throws SQLException
    {
        // The base result is closed first; deregistering afterwards means the owner no longer
        // tracks a result that is already closed.
        super.close();
        // Other DatabaseMetaData implementations keep no list of results, so they are not
        // notified.
        if (m_databaseMetaData instanceof SDatabaseMetaData)
        {
            ((SDatabaseMetaData) m_databaseMetaData).removeResultSet(this);
        }
    }

    /**
     * The columns are the call's, not the DSI result's: generateMetadataList sets them.
     */
    @Override
    protected void initializeResultSetColumns() throws SQLException
    {
        // Has no effect once the columns are set, so any call after the constructor leaves the
        // call's columns unchanged.
        generateMetadataList();
    }

    /**
     * Sets the columns to those of the call, once the call is known.
     */
    protected void generateMetadataList() throws SQLException
    {
        // This guard makes the method idempotent. A null source ID leaves m_resultSetColumns null.
        if (null != m_resultSetColumns || null == m_sourceID)
        {
            return;
        }
        try
        {
            List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
            // The spec is split on single spaces, so it needs exactly one space between entries
            // and none at either end; otherwise an empty column name is produced.
            for (String column : getColumns(m_sourceID).split(" "))
            {
                // For example, "DATA_TYPE:i" splits into two parts and becomes INTEGER, while
                // "TABLE_NAME" has one part and becomes VARCHAR.
                String[] nameAndType = column.split(":");
                int type = (1 == nameAndType.length) ? Types.VARCHAR : getType(nameAndType[1]);
                // Every column is declared nullable, whatever the call.
                ColumnMetadata metadata = MetaDataFactory.createColumn(nameAndType[0], type, Nullable.NULLABLE);
                if (Types.VARCHAR == type)
                {
                    // Only VARCHAR columns get a length of 128; the numeric and BOOLEAN columns
                    // keep the factory's default.
                    metadata.setColumnLength(CHARACTER_LENGTH);
                }
                columns.add(metadata);
            }
            // The list is assigned only after every entry has parsed, so a failure leaves the
            // columns null and a later call starts over.
            m_resultSetColumns = columns;
        }
        catch (Exception e)
        {
            // Any failure while building the columns reaches the caller as a SQLException.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @return The type of a column suffix: i INTEGER, s SMALLINT, l BIGINT, b BOOLEAN.
     */
    private static int getType(String suffix)
    {
        switch (suffix)
        {
            case "i": return Types.INTEGER;
            case "s": return Types.SMALLINT;
            case "l": return Types.BIGINT;
            // Any suffix other than i, s or l yields BOOLEAN, so the specs use "b" for their
            // boolean columns.
            default: return Types.BOOLEAN;
        }
    }

    /**
     * @return The JDBC columns of the call, separated by spaces, each VARCHAR unless its name has
     *         a type suffix.
     */
    private static String getColumns(MetadataSourceID id)
    {
        // The trailing space lets this prefix be joined directly to the rest of a spec.
        String table = "TABLE_CAT TABLE_SCHEM TABLE_NAME ";
        // This spec is shared by BEST_ROW_IDENTIFIER and VERSION_COLUMNS.
        String rowIdentifier =
            "SCOPE:s COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:s PSEUDO_COLUMN:s";
        switch (id)
        {
            case CATALOG_ONLY:
                return "TABLE_CAT";
            case CATALOG_SCHEMA_ONLY:
            // CATALOG_SCHEMA_ONLY falls through to SCHEMA_ONLY, so both return the same two
            // columns.
            case SCHEMA_ONLY:
                return "TABLE_SCHEM TABLE_CATALOG";
            case TABLETYPE_ONLY:
                return "TABLE_TYPE";
            case TABLES:
                return table + "TABLE_TYPE REMARKS TYPE_CAT TYPE_SCHEM TYPE_NAME SELF_REFERENCING_COL_NAME REF_GENERATION";
            case COLUMNS:
                return table + "COLUMN_NAME DATA_TYPE:i TYPE_NAME COLUMN_SIZE:i BUFFER_LENGTH:i DECIMAL_DIGITS:i"
                    + " NUM_PREC_RADIX:i NULLABLE:i REMARKS COLUMN_DEF SQL_DATA_TYPE:i SQL_DATETIME_SUB:i"
                    + " CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SCOPE_CATALOG SCOPE_SCHEMA SCOPE_TABLE"
                    + " SOURCE_DATA_TYPE:s IS_AUTOINCREMENT IS_GENERATEDCOLUMN";
            case COLUMN_PRIVILEGES:
                return table + "COLUMN_NAME GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE";
            case TABLE_PRIVILEGES:
                return table + "GRANTOR GRANTEE PRIVILEGE IS_GRANTABLE";
            case PRIMARY_KEYS:
                return table + "COLUMN_NAME KEY_SEQ:s PK_NAME";
            case FOREIGN_KEYS:
                return "PKTABLE_CAT PKTABLE_SCHEM PKTABLE_NAME PKCOLUMN_NAME FKTABLE_CAT FKTABLE_SCHEM FKTABLE_NAME"
                    + " FKCOLUMN_NAME KEY_SEQ:s UPDATE_RULE:s DELETE_RULE:s FK_NAME PK_NAME DEFERRABILITY:s";
            case INDEX_INFO:
                // NON_UNIQUE is BOOLEAN, and CARDINALITY and PAGES are BIGINT through the "l"
                // suffix.
                return table + "NON_UNIQUE:b INDEX_QUALIFIER INDEX_NAME TYPE:s ORDINAL_POSITION:s COLUMN_NAME"
                    + " ASC_OR_DESC CARDINALITY:l PAGES:l FILTER_CONDITION";
            case BEST_ROW_IDENTIFIER:
            case VERSION_COLUMNS:
                return rowIdentifier;
            case TYPE_INFO:
                return "TYPE_NAME DATA_TYPE:i PRECISION:i LITERAL_PREFIX LITERAL_SUFFIX CREATE_PARAMS NULLABLE:s"
                    + " CASE_SENSITIVE:b SEARCHABLE:s UNSIGNED_ATTRIBUTE:b FIXED_PREC_SCALE:b AUTO_INCREMENT:b"
                    + " LOCAL_TYPE_NAME MINIMUM_SCALE:s MAXIMUM_SCALE:s SQL_DATA_TYPE:i SQL_DATETIME_SUB:i"
                    + " NUM_PREC_RADIX:i";
            case PROCEDURES:
                return "PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME NUM_INPUT_PARAMS:i NUM_OUTPUT_PARAMS:i"
                    + " NUM_RESULT_SETS:i REMARKS PROCEDURE_TYPE:s SPECIFIC_NAME";
            case PROCEDURE_COLUMNS:
                return "PROCEDURE_CAT PROCEDURE_SCHEM PROCEDURE_NAME COLUMN_NAME COLUMN_TYPE:s DATA_TYPE:i"
                    + " TYPE_NAME PRECISION:i LENGTH:i SCALE:s RADIX:s NULLABLE:s REMARKS COLUMN_DEF"
                    + " SQL_DATA_TYPE:i SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE"
                    + " SPECIFIC_NAME";
            case FUNCTIONS_JDBC4:
                return "FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME REMARKS FUNCTION_TYPE:s SPECIFIC_NAME";
            case FUNCTION_COLUMNS_JDBC4:
                return "FUNCTION_CAT FUNCTION_SCHEM FUNCTION_NAME COLUMN_NAME COLUMN_TYPE:s DATA_TYPE:i TYPE_NAME"
                    + " PRECISION:i LENGTH:i SCALE:s RADIX:s NULLABLE:s REMARKS CHAR_OCTET_LENGTH:i"
                    + " ORDINAL_POSITION:i IS_NULLABLE SPECIFIC_NAME";
            case UDTS:
                return "TYPE_CAT TYPE_SCHEM TYPE_NAME CLASS_NAME DATA_TYPE:i REMARKS BASE_TYPE:s";
            case SUPER_TYPES:
                return "TYPE_CAT TYPE_SCHEM TYPE_NAME SUPERTYPE_CAT SUPERTYPE_SCHEM SUPERTYPE_NAME";
            case SUPER_TABLES:
                return table + "SUPERTABLE_NAME";
            case ATTRIBUTES:
                return "TYPE_CAT TYPE_SCHEM TYPE_NAME ATTR_NAME DATA_TYPE:i ATTR_TYPE_NAME ATTR_SIZE:i"
                    + " DECIMAL_DIGITS:i NUM_PREC_RADIX:i NULLABLE:i REMARKS ATTR_DEF SQL_DATA_TYPE:i"
                    + " SQL_DATETIME_SUB:i CHAR_OCTET_LENGTH:i ORDINAL_POSITION:i IS_NULLABLE SCOPE_CATALOG"
                    + " SCOPE_SCHEMA SCOPE_TABLE SOURCE_DATA_TYPE:s";
            case PSEUDO_COLUMNS_JDBC41:
            // Any ID not listed above also gets the pseudo-columns spec.
            default:
                return table + "COLUMN_NAME DATA_TYPE:i COLUMN_SIZE:i DECIMAL_DIGITS:i NUM_PREC_RADIX:i"
                    + " COLUMN_USAGE REMARKS CHAR_OCTET_LENGTH:i IS_NULLABLE";
        }
    }
}
