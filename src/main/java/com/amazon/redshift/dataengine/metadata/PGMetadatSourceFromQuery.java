/*
 * Presents a query result set as a metadata source. The source id given at construction selects
 * one of twelve column layouts. Each getMetadata call translates a metadata column tag into a
 * zero-based column index of the current result row, then reads that column through the inherited
 * getData, passing offset and length on unchanged. Row positioning and the data itself come from
 * PGResultSet, so this class adds only the tag-to-index mapping plus two constant answers for
 * procedure and function column sources. A tag outside the chosen layout fails with
 * INVALID_COLNUM, and an id with no layout fails with INVALID_METADATA_ID.
 */
package com.amazon.redshift.dataengine.metadata;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.dataengine.interfaces.IMetadataSource;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.dsi.dataengine.utilities.MetadataSourceID;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.dataengine.PGResultSet;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

/**
 * Being both a PGResultSet and an IMetadataSource, one object is the cursor over the query rows
 * and also the reader of the current row's values: callers move it with the inherited row methods
 * and read values with getMetadata.
 */
public class PGMetadatSourceFromQuery extends PGResultSet implements IMetadataSource {
    /**
     * Set only in the constructor and never changed; it is the only state this class adds, and it
     * decides which tag-to-column layout getMetadata uses. A null id makes the outer switch throw
     * NullPointerException on the first getMetadata call.
     */
    private MetadataSourceID m_metadatasourceId = null;

    // ===========================Class functions===========================

    /**
     * Constructs a new metadata source backed by a query result.
     * 
     * @param in_metadatasourceId
     *        The id of the metadata source.
     * @param context
     *        The messaging context.
     * @param in_stringBufferSize
     *        Not used.
     * @param log
     *        A reference to a log object.
     */
    public PGMetadatSourceFromQuery(MetadataSourceID in_metadatasourceId,
            PGMessagingContext context, int in_stringBufferSize,
            ILogger log) {
        // The result-set state and the m_log logger used in getMetadata come from the superclass;
        // in_stringBufferSize is not passed on.
        super(context, log);

        m_metadatasourceId = in_metadatasourceId;
    }
    // ===========================Class functions===========================

    // ===========================Interface functions===========================


    @Override
    public boolean getMetadata(MetadataSourceColumnTag in_columnTag,
            long in_offset,
            long in_length,
            DataWrapper inout_data) throws ErrorException {
        // Entry is logged with the tag, offset and length before any dispatch, so requests that
        // end in an exception are logged too.
        LogUtilities.logFunctionEntrance(m_log, in_columnTag, in_offset, in_length);
        // Every inner branch either returns or throws, so no outer case falls through into the
        // next even though none ends in break. The inner indexes must match the column order of
        // the query that filled this result set; a mismatch is not detected here.
        switch (m_metadatasourceId) {
            case CATALOG_ONLY:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        // The offset and length are forwarded as given, so how much of the value
                        // is read and what the boolean result means are decided by
                        // PGResultSet.getData.
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    default:
                        // The tag's name is the single message argument; for example, asking a
                        // CATALOG_ONLY source for SCHEMA_NAME ends here, since only CATALOG_NAME
                        // is mapped in this layout.
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // Catalog name at index 0 and schema name at index 1, the same layout SCHEMA_ONLY uses
            // below.
            case CATALOG_SCHEMA_ONLY:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    default:
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // Although named schema-only, this layout still maps CATALOG_NAME to index 0, so the
            // query behind it must put the catalog first and the schema second, exactly like
            // CATALOG_SCHEMA_ONLY.
            case SCHEMA_ONLY:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    default:
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // The five table tags map to indexes 0 to 4 in the order catalog, schema, table name,
            // table type, remarks; any other tag, such as COLUMN_NAME, is rejected.
            case TABLES:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    case TABLE_NAME:
                        return super.getData(2, in_offset, in_length, inout_data);
    
                    case TABLE_TYPE:
                        return super.getData(3, in_offset, in_length, inout_data);
    
                    case REMARKS:
                        return super.getData(4, in_offset, in_length, inout_data);
    
                    default:
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // Indexes here do not follow the case order: REMARKS sits at 11 between NULLABLE at 10
            // and COLUMN_DEF at 12, and IS_AUTOINCREMENT and IS_GENERATEDCOLUMN jump to 22 and 23,
            // so indexes 18 to 21 of the row are never read through this source. This matches the
            // column order of JDBC DatabaseMetaData.getColumns shifted to zero-based positions.
            case COLUMNS:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    case TABLE_NAME:
                        return super.getData(2, in_offset, in_length, inout_data);
    
                    // Index 11 is the twelfth column of the row, right after NULLABLE at 10.
                    case REMARKS:
                        return super.getData(11, in_offset, in_length, inout_data);
    
                    case COLUMN_NAME:
                        return super.getData(3, in_offset, in_length, inout_data);
    
                    case DATA_TYPE:
                        return super.getData(4, in_offset, in_length, inout_data);
    
                    case DATA_TYPE_NAME:
                        return super.getData(5, in_offset, in_length, inout_data);
    
                    case COLUMN_SIZE:
                        return super.getData(6, in_offset, in_length, inout_data);
    
                    case BUFFER_LENGTH:
                        return super.getData(7, in_offset, in_length, inout_data);
    
                    case DECIMAL_DIGITS:
                        return super.getData(8, in_offset, in_length, inout_data);
    
                    case NUM_PREC_RADIX:
                        return super.getData(9, in_offset, in_length, inout_data);
    
                    case NULLABLE:
                        return super.getData(10, in_offset, in_length, inout_data);
    
                    case COLUMN_DEF:
                        return super.getData(12, in_offset, in_length, inout_data);
    
                    case SQL_DATA_TYPE:
                        return super.getData(13, in_offset, in_length, inout_data);
    
                    case SQL_DATETIME_SUB:
                        return super.getData(14, in_offset, in_length, inout_data);
    
                    case CHAR_OCTET_LENGTH:
                        return super.getData(15, in_offset, in_length, inout_data);
    
                    case ORDINAL_POSITION:
                        return super.getData(16, in_offset, in_length, inout_data);
    
                    case IS_NULLABLE:
                        return super.getData(17, in_offset, in_length, inout_data);
    
                    // Jumps from IS_NULLABLE at 17 to 22; the four positions in between are
                    // skipped by this mapping.
                    case IS_AUTOINCREMENT:
                        return super.getData(22, in_offset, in_length, inout_data);
    
                    case IS_GENERATEDCOLUMN:
                        return super.getData(23, in_offset, in_length, inout_data);
    
                    default:
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // The primary-key side comes first at indexes 0 to 3, then the foreign-key side at 4
            // to 7, then sequence, update and delete rules, the two key names and deferrability at
            // 8 to 13. This layout uses only the PRIMARY_KEY_ and FOREIGN_KEY_ name tags, so a
            // plain CATALOG_NAME or TABLE_NAME request throws here.
            case FOREIGN_KEYS:
                switch (in_columnTag) {
                    case PRIMARY_KEY_CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case PRIMARY_KEY_SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    case PRIMARY_KEY_TABLE_NAME:
                        return super.getData(2, in_offset, in_length, inout_data);
    
                    case PRIMARY_KEY_COLUMN_NAME:
                        return super.getData(3, in_offset, in_length, inout_data);
    
                    case FOREIGN_KEY_CATALOG_NAME:
                        return super.getData(4, in_offset, in_length, inout_data);
    
                    case FOREIGN_KEY_SCHEMA_NAME:
                        return super.getData(5, in_offset, in_length, inout_data);
    
                    case FOREIGN_KEY_TABLE_NAME:
                        return super.getData(6, in_offset, in_length, inout_data);
    
                    case FOREIGN_KEY_COLUMN_NAME:
                        return super.getData(7, in_offset, in_length, inout_data);
    
                    case KEY_SEQ:
                        return super.getData(8, in_offset, in_length, inout_data);
    
                    case FOREIGN_KEY_UPDATE_RULE:
                        return super.getData(9, in_offset, in_length, inout_data);
    
                    case FOREIGN_KEY_DELETE_RULE:
                        return super.getData(10, in_offset, in_length, inout_data);
    
                    case FOREIGN_KEY_NAME:
                        // The foreign key's own name comes before the primary key's name: index
                        // 11, then 12.
                        return super.getData(11, in_offset, in_length, inout_data);
    
                    case PRIMARY_KEY_NAME:
                        return super.getData(12, in_offset, in_length, inout_data);
    
                    case DEFERRABILITY:
                        return super.getData(13, in_offset, in_length, inout_data);
    
                    default:
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // Six columns at 0 to 6 exclusive; KEY_SEQ at 4 precedes the key name at 5, unlike
            // FOREIGN_KEYS, where the names follow the rules.
            case PRIMARY_KEYS:
                switch (in_columnTag) {
                    case PRIMARY_KEY_CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case PRIMARY_KEY_SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    case PRIMARY_KEY_TABLE_NAME:
                        return super.getData(2, in_offset, in_length, inout_data);
    
                    case PRIMARY_KEY_COLUMN_NAME:
                        return super.getData(3, in_offset, in_length, inout_data);
    
                    case KEY_SEQ:
                        return super.getData(4, in_offset, in_length, inout_data);
    
                    case PRIMARY_KEY_NAME:
                        return super.getData(5, in_offset, in_length, inout_data);
    
                    default:
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // Seven columns at indexes 0 to 6 in case order, from catalog name through
            // ISGRANTABLE.
            case TABLE_PRIVILEGES:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    case TABLE_NAME:
                        return super.getData(2, in_offset, in_length, inout_data);
    
                    case GRANTOR:
                        return super.getData(3, in_offset, in_length, inout_data);
    
                    case GRANTEE:
                        return super.getData(4, in_offset, in_length, inout_data);
    
                    case PRIVILEGE:
                        return super.getData(5, in_offset, in_length, inout_data);
    
                    case ISGRANTABLE:
                        return super.getData(6, in_offset, in_length, inout_data);
    
                    default:
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // REMARKS is read from index 6, after the three parameter and result-set counts at 3
            // to 5, and PROCEDURE_TYPE and SPECIFIC_NAME follow at 7 and 8; the case order here is
            // not the column order.
            case PROCEDURES:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    case REMARKS:
                        return super.getData(6, in_offset, in_length, inout_data);
    
                    case PROCEDURE_NAME:
                        return super.getData(2, in_offset, in_length, inout_data);
    
                    case NUM_INPUT_PARAMS:
                        return super.getData(3, in_offset, in_length, inout_data);
    
                    case NUM_OUTPUT_PARAMS:
                        return super.getData(4, in_offset, in_length, inout_data);
    
                    case NUM_RESULT_SETS:
                        return super.getData(5, in_offset, in_length, inout_data);
    
                    case PROCEDURE_TYPE:
                        return super.getData(7, in_offset, in_length, inout_data);
    
                    case SPECIFIC_NAME:
                        return super.getData(8, in_offset, in_length, inout_data);
    
                    default:
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // Names sit at 0 to 3, with PROCEDURE_NAME at 2 and COLUMN_NAME at 3, then
            // PROCEDURE_COLUMN_TYPE at 4, type and size columns at 5 to 11, REMARKS at 12,
            // COLUMN_DEF through IS_NULLABLE at 13 to 18 and SPECIFIC_NAME at 19. Every column
            // from DATA_TYPE onward sits one position later than in the COLUMNS layout because of
            // the column-type field at 4.
            case PROCEDURE_COLUMNS:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    case REMARKS:
                        return super.getData(12, in_offset, in_length, inout_data);
    
                    case COLUMN_NAME:
                        return super.getData(3, in_offset, in_length, inout_data);
    
                    case DATA_TYPE:
                        return super.getData(5, in_offset, in_length, inout_data);
    
                    case DATA_TYPE_NAME:
                        return super.getData(6, in_offset, in_length, inout_data);
    
                    case COLUMN_SIZE:
                        return super.getData(7, in_offset, in_length, inout_data);
    
                    case BUFFER_LENGTH:
                        return super.getData(8, in_offset, in_length, inout_data);
    
                    case DECIMAL_DIGITS:
                        return super.getData(9, in_offset, in_length, inout_data);
    
                    case NUM_PREC_RADIX:
                        return super.getData(10, in_offset, in_length, inout_data);
    
                    case NULLABLE:
                        return super.getData(11, in_offset, in_length, inout_data);
    
                    case COLUMN_DEF:
                        return super.getData(13, in_offset, in_length, inout_data);
    
                    case SQL_DATA_TYPE:
                        return super.getData(14, in_offset, in_length, inout_data);
    
                    case SQL_DATETIME_SUB:
                        return super.getData(15, in_offset, in_length, inout_data);
    
                    case CHAR_OCTET_LENGTH:
                        return super.getData(16, in_offset, in_length, inout_data);
    
                    case ORDINAL_POSITION:
                        return super.getData(17, in_offset, in_length, inout_data);
    
                    case IS_NULLABLE:
                        return super.getData(18, in_offset, in_length, inout_data);
    
                    case PROCEDURE_NAME:
                        // Listed late among the cases but read from index 2, between the schema
                        // name and the column name.
                        return super.getData(2, in_offset, in_length, inout_data);
    
                    case SPECIFIC_NAME:
                        return super.getData(19, in_offset, in_length, inout_data);
    
                    case PROCEDURE_COLUMN_TYPE:
                        return super.getData(4, in_offset, in_length, inout_data);
    
                    // Both constant tags are answered without touching the current row, and unlike
                    // the getData branches their return value is fixed at false.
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
            // Function rows use their own short layout: REMARKS at 3 comes before PROCEDURE_TYPE
            // at 4 and SPECIFIC_NAME at 5. There are no parameter or result-set count tags, so
            // NUM_INPUT_PARAMS is rejected here although PROCEDURES accepts it.
            case FUNCTIONS_JDBC4:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    case REMARKS:
                        return super.getData(3, in_offset, in_length, inout_data);
    
                    case PROCEDURE_NAME:
                        return super.getData(2, in_offset, in_length, inout_data);
    
                    case PROCEDURE_TYPE:
                        return super.getData(4, in_offset, in_length, inout_data);
    
                    case SPECIFIC_NAME:
                        return super.getData(5, in_offset, in_length, inout_data);
    
                    default:
                        throw DSIDriver.s_DSIMessages.createGeneralException(
                                DSIMessageKey.INVALID_COLNUM.name(),
                                new String[] { in_columnTag.toString() },
                                ExceptionType.DEFAULT);
                }
    
            // Same as PROCEDURE_COLUMNS through REMARKS at 12, but COLUMN_DEF, SQL_DATA_TYPE and
            // SQL_DATETIME_SUB have no case, so CHAR_OCTET_LENGTH, ORDINAL_POSITION, IS_NULLABLE
            // and SPECIFIC_NAME move down to 13 to 16, and a COLUMN_DEF request throws
            // INVALID_COLNUM.
            case FUNCTION_COLUMNS_JDBC4:
                switch (in_columnTag) {
                    case CATALOG_NAME:
                        return super.getData(0, in_offset, in_length, inout_data);
    
                    case SCHEMA_NAME:
                        return super.getData(1, in_offset, in_length, inout_data);
    
                    case REMARKS:
                        return super.getData(12, in_offset, in_length, inout_data);
    
                    case COLUMN_NAME:
                        return super.getData(3, in_offset, in_length, inout_data);
    
                    case DATA_TYPE:
                        return super.getData(5, in_offset, in_length, inout_data);
    
                    case DATA_TYPE_NAME:
                        return super.getData(6, in_offset, in_length, inout_data);
    
                    case COLUMN_SIZE:
                        return super.getData(7, in_offset, in_length, inout_data);
    
                    case BUFFER_LENGTH:
                        return super.getData(8, in_offset, in_length, inout_data);
    
                    case DECIMAL_DIGITS:
                        return super.getData(9, in_offset, in_length, inout_data);
    
                    case NUM_PREC_RADIX:
                        return super.getData(10, in_offset, in_length, inout_data);
    
                    case NULLABLE:
                        return super.getData(11, in_offset, in_length, inout_data);
                        
                    // Index 13 here versus 16 in PROCEDURE_COLUMNS, because the three default and
                    // SQL type columns are absent from this layout.
                    case CHAR_OCTET_LENGTH:
                        return super.getData(13, in_offset, in_length, inout_data);
                        
                    case ORDINAL_POSITION:
                        return super.getData(14, in_offset, in_length, inout_data);
    
                    case IS_NULLABLE:
                        return super.getData(15, in_offset, in_length, inout_data);
    
                    case PROCEDURE_NAME:
                        return super.getData(2, in_offset, in_length, inout_data);
    
                    case SPECIFIC_NAME:
                        return super.getData(16, in_offset, in_length, inout_data);
    
                    case PROCEDURE_COLUMN_TYPE:
                        return super.getData(4, in_offset, in_length, inout_data);
    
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
    
            // Reached for any source id without a layout above; the message argument is the id
            // itself, not the tag.
            default:
                throw DSIDriver.s_DSIMessages.createGeneralException(
                        DSIMessageKey.INVALID_METADATA_ID.name(),
                        new String[] { m_metadatasourceId.toString() },
                        ExceptionType.DEFAULT);
    
        }
    }
}
