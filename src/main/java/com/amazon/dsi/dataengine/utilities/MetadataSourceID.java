package com.amazon.dsi.dataengine.utilities;

/**
 * The catalog requests, one per result-set call of java.sql.DatabaseMetaData.
 */
public enum MetadataSourceID
{
    /** getCatalogs */
    CATALOG_ONLY,
    /** getSchemas(catalog, schemaPattern) */
    CATALOG_SCHEMA_ONLY,
    /** getSchemas() */
    SCHEMA_ONLY,
    /** getTableTypes */
    TABLETYPE_ONLY,
    /**
     * getTables.
     */
    TABLES,
    COLUMNS,
    COLUMN_PRIVILEGES,
    TABLE_PRIVILEGES,
    PRIMARY_KEYS,
    /** getImportedKeys, getExportedKeys and getCrossReference */
    FOREIGN_KEYS,
    INDEX_INFO,
    BEST_ROW_IDENTIFIER,
    VERSION_COLUMNS,
    TYPE_INFO,
    PROCEDURES,
    PROCEDURE_COLUMNS,
    /**
     * getFunctions, added to DatabaseMetaData in JDBC 4.
     */
    FUNCTIONS_JDBC4,
    FUNCTION_COLUMNS_JDBC4,
    UDTS,
    SUPER_TYPES,
    SUPER_TABLES,
    ATTRIBUTES,
    /**
     * getPseudoColumns, added in JDBC 4.1.
     */
    PSEUDO_COLUMNS_JDBC41
}
