/*
 * Answers JDBC DatabaseMetaData questions for an SConnection in two ways. Scalar questions go
 * through small helpers (text, number, yes, is, bit). Each helper reads one DSI connection
 * property inside call(), which first checks that the connection is open and turns any failure
 * into a SQLException. Result-set questions go through metadata(), which logs the call, flattens
 * each argument to a string or null, and hands the list to one of the abstract factories a
 * subclass supplies; it chooses the unordered factory only for version columns. Function lists are
 * rebuilt from a property bitmask against the static name tables, and version numbers are pulled
 * out of version strings by versionPart.
 */
package com.amazon.jdbc.common;

import com.amazon.dsi.core.impl.DSIEnvironment;
import com.amazon.dsi.dataengine.interfaces.IDataEngine;
import com.amazon.dsi.dataengine.utilities.MetadataSourceID;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.utilities.WrapperUtilities;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * DatabaseMetaData over a DSI connection. The answers about the data source are connection
 * properties by numeric key, the driver's name and version driver properties 3 and 5; the result-set calls are catalog requests to a data engine, with
 * their arguments in the order of the call (arrays comma separated, numbers and booleans as text).
 * Flag properties hold "Y" or "N"; mask properties are sums of the bits a method names.
 */
public abstract class SDatabaseMetaData implements DatabaseMetaData
{
    /** Numeric functions, by the bit of connection property 152 that names each. */
    private static final Map<Long, String> s_numericFunctions = bitNames(
        "ABS", "ACOS", "ASIN", "ATAN", "ATAN2", "CEILING", "COS", "COT", "EXP", "FLOOR", "LOG", "MOD",
        "SIGN", "SIN", "SQRT", "TAN", "PI", "RAND", "DEGREES", "LOG10", "POWER", "RADIANS", "ROUND",
        "TRUNCATE");

    /** System functions, by the bit of connection property 166 that names each. */
    private static final Map<Long, String> s_systemFunctions = bitNames("USER", "DATABASE", "IFNULL");

    /**
     * The JDBC connection returned by getConnection. Its closed state gates every property read
     * and catalog request through checkParentConnection, and its getConnection() gives the DSI
     * connection whose properties are read.
     */
    protected final SConnection m_parentConnection;

    /**
     * Receives function-entrance records from the helpers and is passed to the exception converter
     * whenever a failure becomes a SQLException.
     */
    protected final ILogger m_logger;

    /**
     * Taken from the connection once at construction and passed to every SQLException conversion,
     * so warnings and errors from this object go to that listener.
     */
    protected final IWarningListener m_warningListener;

    /** Answers the catalog requests. */
    protected final IDataEngine m_dataEngine;

    /** The result sets made by this object that are still open. */
    protected final List<ResultSet> m_resultSets = new ArrayList<ResultSet>();

    /**
     * @param connection The connection this object describes.
     */
    protected SDatabaseMetaData(SConnection connection, ILogger logger) throws SQLException
    {
        m_parentConnection = connection;
        m_logger = logger;
        // Set before the data engine is created so that the catch below can already pass it to the
        // converter.
        m_warningListener = connection.getWarningListener();
        try
        {
            // A statement is opened on the DSI connection only to create the data engine. A
            // failure there is an ErrorException, which the catch turns into a SQLException;
            // because the catch throws, the final field needs no value on that path.
            m_dataEngine = connection.getConnection().createStatement().createDataEngine();
        }
        catch (ErrorException e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    /**
     * @param params The arguments of the call, in its order.
     * @return The rows of the request, in the order JDBC gives for the call.
     */
    protected abstract ResultSet createMetaDataResult(MetadataSourceID id, List<String> params)
        throws SQLException;

    /**
     * @return A result with the columns of the request and no rows.
     */
    protected abstract ResultSet createNullMetaDataResult(MetadataSourceID id) throws SQLException;

    /**
     * @return The rows of the request, in no particular order.
     */
    protected abstract ResultSet createUnorderedMetaDataResult(MetadataSourceID id, List<String> searchStrings)
        throws SQLException;

    /**
     * @throws SQLException When the parent connection is closed.
     */
    protected void checkParentConnection() throws SQLException
    {
        // The error is tagged NON_TRANSIENT for the converter. Callers reach this through call(),
        // getURL, isReadOnly, getConnection and getSuperTypes.
        if (m_parentConnection.isClosed())
        {
            throw ExceptionConverter.getInstance().toSQLException(
                JDBCMessageKey.CONNECTION_CLOSED, m_warningListener, ExceptionType.NON_TRANSIENT);
        }
    }

    protected long getConnectionPropertyLong(int key) throws ErrorException, IncorrectTypeException
    {
        // A raw DSI read with no open-connection check and no conversion: ErrorException and
        // IncorrectTypeException propagate as they are. number() wraps this method in call() for
        // the public methods, so a subclass override changes every numeric answer.
        return m_parentConnection.getConnection().getProperty(key).getLong();
    }

    /**
     * @return The comma separated names of the map whose key has a bit in mask, in map order.
     */
    protected String createListFromMap(Map<Long, String> map, long mask)
    {
        // Keeps each entry whose key shares any bit with mask and joins the names with commas and
        // no spaces. With the static tables the output is alphabetical. For example, mask 5 on the
        // numeric table keeps bits 1 (ABS) and 4 (ASIN) and gives "ABS,ASIN". A mask of 0 gives an
        // empty string, not null.
        return map.entrySet().stream()
            .filter(entry -> 0 != (entry.getKey() & mask))
            .map(Map.Entry::getValue)
            .collect(Collectors.joining(","));
    }

    /**
     * Called by a result set of this object when it closes.
     */
    synchronized void removeResultSet(ResultSet resultSet)
    {
        // Synchronized on this object, so other changes to m_resultSets need the same lock.
        // ArrayList.remove drops the first element equal to resultSet and does nothing when it is
        // absent.
        m_resultSets.remove(resultSet);
    }

    @Override
    public boolean allProceduresAreCallable() throws SQLException
    {
        // yes() is true only when the property string is exactly "Y"; "N", a lower-case "y" and
        // null all give false.
        return yes(100);
    }

    @Override
    public boolean allTablesAreSelectable() throws SQLException
    {
        return yes(101);
    }

    @Override
    public String getURL() throws SQLException
    {
        // Checked here directly because the URL comes from the JDBC connection rather than through
        // call(). A closed connection throws instead of answering.
        checkParentConnection();
        return m_parentConnection.getURL();
    }

    @Override
    public String getUserName() throws SQLException
    {
        // Returned as the connection property holds it, with no trimming or default.
        return text(170);
    }

    @Override
    public boolean isReadOnly() throws SQLException
    {
        checkParentConnection();
        return m_parentConnection.isReadOnly();
    }

    @Override
    public boolean nullsAreSortedHigh() throws SQLException
    {
        // Property 151 holds one code rather than a mask: 0 means high, 1 low, 2 start and 4 end.
        // is() compares for equality, so at most one of the four methods is true.
        return is(151, 0);
    }

    @Override
    public boolean nullsAreSortedLow() throws SQLException
    {
        return is(151, 1);
    }

    @Override
    public boolean nullsAreSortedAtStart() throws SQLException
    {
        return is(151, 2);
    }

    @Override
    public boolean nullsAreSortedAtEnd() throws SQLException
    {
        return is(151, 4);
    }

    @Override
    public String getDatabaseProductName() throws SQLException
    {
        return text(114);
    }

    @Override
    public String getDatabaseProductVersion() throws SQLException
    {
        return text(115);
    }

    @Override
    public String getDriverName() throws SQLException
    {
        // Read from the driver's properties, reached through the connection's parent environment,
        // not from the connection's own properties.
        return driverText(3);
    }

    @Override
    public String getDriverVersion() throws SQLException
    {
        return driverText(5);
    }

    /**
     * @return The first number of the driver version, 0 when it cannot be read.
     */
    @Override
    public int getDriverMajorVersion()
    {
        // Goes through driverVersionPart, which swallows the SQLException because this interface
        // method declares none. A closed connection therefore also gives 0.
        return driverVersionPart(0);
    }

    /**
     * @return The second number of the driver version, 0 when it cannot be read.
     */
    @Override
    public int getDriverMinorVersion()
    {
        return driverVersionPart(1);
    }

    @Override
    public boolean usesLocalFiles() throws SQLException
    {
        // True for any non-zero code of property 118, so a value of 1 makes both this method and
        // usesLocalFilePerTable true.
        return !is(118, 0);
    }

    @Override
    public boolean usesLocalFilePerTable() throws SQLException
    {
        return is(118, 1);
    }

    @Override
    public boolean supportsMixedCaseIdentifiers() throws SQLException
    {
        // Property 120 is one code. Code 3 answers supportsMixedCaseIdentifiers and code 4 answers
        // storesMixedCaseIdentifiers, so the two are never true together.
        return is(120, 3);
    }

    @Override
    public boolean storesUpperCaseIdentifiers() throws SQLException
    {
        return is(120, 1);
    }

    @Override
    public boolean storesLowerCaseIdentifiers() throws SQLException
    {
        return is(120, 2);
    }

    @Override
    public boolean storesMixedCaseIdentifiers() throws SQLException
    {
        return is(120, 4);
    }

    @Override
    public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException
    {
        // Uses the same coding as property 120, applied to quoted identifiers through property
        // 159.
        return is(159, 3);
    }

    @Override
    public boolean storesUpperCaseQuotedIdentifiers() throws SQLException
    {
        return is(159, 1);
    }

    @Override
    public boolean storesLowerCaseQuotedIdentifiers() throws SQLException
    {
        return is(159, 2);
    }

    @Override
    public boolean storesMixedCaseQuotedIdentifiers() throws SQLException
    {
        return is(159, 4);
    }

    @Override
    public String getIdentifierQuoteString() throws SQLException
    {
        return text(121);
    }

    @Override
    public String getSQLKeywords() throws SQLException
    {
        return text(123);
    }

    @Override
    public String getNumericFunctions() throws SQLException
    {
        // Each bit of property 152 picks one name by its position in the s_numericFunctions list;
        // for example, 1 << 16 is PI. The names come out alphabetically whatever the bit order.
        return createListFromMap(s_numericFunctions, number(152));
    }

    @Override
    public String getSystemFunctions() throws SQLException
    {
        // Property 166 holds bit 1 for USER, 2 for DATABASE and 4 for IFNULL, so 7 gives
        // "DATABASE,IFNULL,USER".
        return createListFromMap(s_systemFunctions, number(166));
    }

    @Override
    public String getSearchStringEscape() throws SQLException
    {
        return text(162);
    }

    @Override
    public String getExtraNameCharacters() throws SQLException
    {
        return text(163);
    }

    @Override
    public boolean supportsAlterTableWithAddColumn() throws SQLException
    {
        // Property 102 is a mask. bit() tests with &, so other bits set in it do not affect this
        // answer.
        return bit(102, 1);
    }

    @Override
    public boolean supportsAlterTableWithDropColumn() throws SQLException
    {
        return bit(102, 2);
    }

    @Override
    public boolean supportsColumnAliasing() throws SQLException
    {
        return yes(108);
    }

    @Override
    public boolean nullPlusNonNullIsNull() throws SQLException
    {
        // Property 109 is a code, not a flag: only 0 means that null plus non-null is null.
        return is(109, 0);
    }

    @Override
    public boolean supportsConvert() throws SQLException
    {
        return yes(110);
    }

    /**
     * The CONVERT escape becomes a cast on the server, so any conversion the server has is there.
     */
    @Override
    public boolean supportsConvert(int fromType, int toType) throws SQLException
    {
        // The type pair is not consulted. The answer is the same as supportsConvert() with no
        // arguments, so property 110 alone decides.
        return supportsConvert();
    }

    @Override
    public boolean supportsTableCorrelationNames() throws SQLException
    {
        // Any non-zero code of property 111 supports correlation names, and only code 1 also
        // supports different names.
        return !is(111, 0);
    }

    @Override
    public boolean supportsDifferentTableCorrelationNames() throws SQLException
    {
        return is(111, 1);
    }

    @Override
    public boolean supportsExpressionsInOrderBy() throws SQLException
    {
        return yes(117);
    }

    @Override
    public boolean supportsOrderByUnrelated() throws SQLException
    {
        return yes(154);
    }

    @Override
    public boolean supportsGroupBy() throws SQLException
    {
        // Property 119 codes work as follows: 0 means no GROUP BY, 2 and above count as beyond
        // select, and only 3 counts as unrelated. So code 1 supports plain GROUP BY, 2 adds beyond
        // select, and 3 gives both.
        return !is(119, 0);
    }

    @Override
    public boolean supportsGroupByUnrelated() throws SQLException
    {
        return is(119, 3);
    }

    @Override
    public boolean supportsGroupByBeyondSelect() throws SQLException
    {
        return 2 <= number(119);
    }

    @Override
    public boolean supportsLikeEscapeClause() throws SQLException
    {
        return yes(124);
    }

    @Override
    public boolean supportsMultipleResultSets() throws SQLException
    {
        return yes(148);
    }

    @Override
    public boolean supportsMultipleTransactions() throws SQLException
    {
        return yes(149);
    }

    @Override
    public boolean supportsNonNullableColumns() throws SQLException
    {
        return yes(150);
    }

    @Override
    public boolean supportsMinimumSQLGrammar() throws SQLException
    {
        // Property 153 is a grammar level compared with <=. Level 1 makes minimum and core true
        // and extended false, and minimum is true for any non-negative value.
        return 0 <= number(153);
    }

    @Override
    public boolean supportsCoreSQLGrammar() throws SQLException
    {
        return 1 <= number(153);
    }

    @Override
    public boolean supportsExtendedSQLGrammar() throws SQLException
    {
        return 2 <= number(153);
    }

    @Override
    public boolean supportsANSI92EntryLevelSQL() throws SQLException
    {
        // Property 164 is an ANSI 92 level where each higher level includes the lower ones; for
        // example, 2 gives entry and intermediate but not full.
        return 1 <= number(164);
    }

    @Override
    public boolean supportsANSI92IntermediateSQL() throws SQLException
    {
        return 2 <= number(164);
    }

    @Override
    public boolean supportsANSI92FullSQL() throws SQLException
    {
        return 3 <= number(164);
    }

    @Override
    public boolean supportsIntegrityEnhancementFacility() throws SQLException
    {
        return yes(122);
    }

    @Override
    public boolean supportsOuterJoins() throws SQLException
    {
        // Property 155 is a mask: any non-zero value counts as outer joins supported, and bit 4
        // alone decides full outer joins.
        return !is(155, 0);
    }

    @Override
    public boolean supportsFullOuterJoins() throws SQLException
    {
        return bit(155, 4);
    }

    @Override
    public boolean supportsLimitedOuterJoins() throws SQLException
    {
        // Gives the same answer as supportsOuterJoins, so bit 4 of property 155 never makes this
        // method differ.
        return supportsOuterJoins();
    }

    @Override
    public String getSchemaTerm() throws SQLException
    {
        return text(160);
    }

    @Override
    public String getProcedureTerm() throws SQLException
    {
        return text(157);
    }

    @Override
    public String getCatalogTerm() throws SQLException
    {
        return text(106);
    }

    @Override
    public boolean isCatalogAtStart() throws SQLException
    {
        // Property 103 equal to 1 puts the catalog at the start of a qualified name; any other
        // value gives false.
        return is(103, 1);
    }

    @Override
    public String getCatalogSeparator() throws SQLException
    {
        return text(105);
    }

    @Override
    public boolean supportsSchemasInDataManipulation() throws SQLException
    {
        // Property 161 is a mask: 1 for DML, 2 for procedure calls, 4 for table definitions, 8 for
        // index definitions and 16 for privilege definitions. For example, 5 gives DML and table
        // definitions only.
        return bit(161, 1);
    }

    @Override
    public boolean supportsSchemasInProcedureCalls() throws SQLException
    {
        return bit(161, 2);
    }

    @Override
    public boolean supportsSchemasInTableDefinitions() throws SQLException
    {
        return bit(161, 4);
    }

    @Override
    public boolean supportsSchemasInIndexDefinitions() throws SQLException
    {
        return bit(161, 8);
    }

    @Override
    public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException
    {
        return bit(161, 16);
    }

    @Override
    public boolean supportsCatalogsInDataManipulation() throws SQLException
    {
        // Property 107 uses the same bit layout as property 161, applied to catalogs.
        return bit(107, 1);
    }

    @Override
    public boolean supportsCatalogsInProcedureCalls() throws SQLException
    {
        return bit(107, 2);
    }

    @Override
    public boolean supportsCatalogsInTableDefinitions() throws SQLException
    {
        return bit(107, 4);
    }

    @Override
    public boolean supportsCatalogsInIndexDefinitions() throws SQLException
    {
        return bit(107, 8);
    }

    @Override
    public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException
    {
        return bit(107, 16);
    }

    @Override
    public boolean supportsPositionedDelete() throws SQLException
    {
        // Property 156 is a mask: 1 for positioned delete, 2 for positioned update and 4 for
        // select for update.
        return bit(156, 1);
    }

    @Override
    public boolean supportsPositionedUpdate() throws SQLException
    {
        return bit(156, 2);
    }

    @Override
    public boolean supportsSelectForUpdate() throws SQLException
    {
        return bit(156, 4);
    }

    @Override
    public boolean supportsStoredProcedures() throws SQLException
    {
        return yes(158);
    }

    @Override
    public boolean supportsSubqueriesInComparisons() throws SQLException
    {
        // Property 165 is a mask: 1 for comparisons, 2 for EXISTS, 4 for IN, 8 for quantified and
        // 16 for correlated subqueries. For example, 7 gives comparisons, EXISTS and IN only.
        return bit(165, 1);
    }

    @Override
    public boolean supportsSubqueriesInExists() throws SQLException
    {
        return bit(165, 2);
    }

    @Override
    public boolean supportsSubqueriesInIns() throws SQLException
    {
        return bit(165, 4);
    }

    @Override
    public boolean supportsSubqueriesInQuantifieds() throws SQLException
    {
        return bit(165, 8);
    }

    @Override
    public boolean supportsCorrelatedSubqueries() throws SQLException
    {
        return bit(165, 16);
    }

    @Override
    public boolean supportsUnion() throws SQLException
    {
        // Property 169 is a mask: 1 for UNION and 2 for UNION ALL.
        return bit(169, 1);
    }

    @Override
    public boolean supportsUnionAll() throws SQLException
    {
        return bit(169, 2);
    }

    @Override
    public boolean supportsOpenCursorsAcrossCommit() throws SQLException
    {
        // Property 112 is a commit code shared with getResultSetHoldability. Code 2 keeps cursors
        // open, code 0 keeps neither cursors nor statements, and any other code keeps statements
        // but not cursors.
        return is(112, 2);
    }

    @Override
    public boolean supportsOpenCursorsAcrossRollback() throws SQLException
    {
        // Property 113 uses the same coding as property 112, applied to rollback.
        return is(113, 2);
    }

    @Override
    public boolean supportsOpenStatementsAcrossCommit() throws SQLException
    {
        return !is(112, 0);
    }

    @Override
    public boolean supportsOpenStatementsAcrossRollback() throws SQLException
    {
        return !is(113, 0);
    }

    @Override
    public int getMaxBinaryLiteralLength() throws SQLException
    {
        // integer() reads the property as a long and casts it to int; values within the int range
        // pass unchanged.
        return integer(125);
    }

    @Override
    public int getMaxCharLiteralLength() throws SQLException
    {
        return integer(126);
    }

    @Override
    public int getMaxColumnNameLength() throws SQLException
    {
        return integer(127);
    }

    @Override
    public int getMaxColumnsInGroupBy() throws SQLException
    {
        return integer(128);
    }

    @Override
    public int getMaxColumnsInIndex() throws SQLException
    {
        return integer(129);
    }

    @Override
    public int getMaxColumnsInOrderBy() throws SQLException
    {
        return integer(130);
    }

    @Override
    public int getMaxColumnsInSelect() throws SQLException
    {
        return integer(131);
    }

    @Override
    public int getMaxColumnsInTable() throws SQLException
    {
        return integer(132);
    }

    @Override
    public int getMaxConnections() throws SQLException
    {
        return integer(133);
    }

    @Override
    public int getMaxCursorNameLength() throws SQLException
    {
        return integer(134);
    }

    @Override
    public int getMaxIndexLength() throws SQLException
    {
        return integer(137);
    }

    @Override
    public int getMaxSchemaNameLength() throws SQLException
    {
        return integer(138);
    }

    @Override
    public int getMaxProcedureNameLength() throws SQLException
    {
        return integer(139);
    }

    @Override
    public int getMaxCatalogNameLength() throws SQLException
    {
        return integer(140);
    }

    @Override
    public int getMaxRowSize() throws SQLException
    {
        return integer(141);
    }

    @Override
    public boolean doesMaxRowSizeIncludeBlobs() throws SQLException
    {
        return yes(142);
    }

    @Override
    public int getMaxStatementLength() throws SQLException
    {
        return integer(143);
    }

    @Override
    public int getMaxStatements() throws SQLException
    {
        return integer(144);
    }

    @Override
    public int getMaxTableNameLength() throws SQLException
    {
        return integer(145);
    }

    @Override
    public int getMaxTablesInSelect() throws SQLException
    {
        return integer(146);
    }

    @Override
    public int getMaxUserNameLength() throws SQLException
    {
        return integer(147);
    }

    @Override
    public int getDefaultTransactionIsolation() throws SQLException
    {
        // The value is returned unmapped, so the property must hold a java.sql.Connection
        // TRANSACTION_* value for callers to compare it with those constants.
        return integer(116);
    }

    @Override
    public boolean supportsTransactions() throws SQLException
    {
        return yes(136);
    }

    @Override
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException
    {
        // The JDBC level constant itself is the mask. For example, property 168 = 6 supports
        // READ_COMMITTED (2) and REPEATABLE_READ (4) but not SERIALIZABLE (8), and
        // TRANSACTION_NONE (0) always gives false.
        return bit(168, level);
    }

    @Override
    public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException
    {
        // Property 167 is one code: 1 for DML only, 2 for DDL and DML, 3 when DDL commits and 4
        // when DDL is ignored. Exactly one of the four methods is true for codes 1 to 4, and none
        // is true otherwise.
        return is(167, 2);
    }

    @Override
    public boolean supportsDataManipulationTransactionsOnly() throws SQLException
    {
        return is(167, 1);
    }

    @Override
    public boolean dataDefinitionCausesTransactionCommit() throws SQLException
    {
        return is(167, 3);
    }

    @Override
    public boolean dataDefinitionIgnoredInTransactions() throws SQLException
    {
        return is(167, 4);
    }

    @Override
    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern)
        throws SQLException
    {
        // Three strings passed through unchanged as patterns; a null stays null in the request
        // list.
        return metadata(MetadataSourceID.PROCEDURES, catalog, schemaPattern, procedureNamePattern);
    }

    @Override
    public ResultSet getProcedureColumns(
        String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern)
        throws SQLException
    {
        return metadata(
            MetadataSourceID.PROCEDURE_COLUMNS, catalog, schemaPattern, procedureNamePattern, columnNamePattern);
    }

    @Override
    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types)
        throws SQLException
    {
        // types is joined into one comma-separated parameter, so {"TABLE","VIEW"} becomes
        // "TABLE,VIEW". A null array stays null, and an empty array becomes the empty string.
        return metadata(MetadataSourceID.TABLES, catalog, schemaPattern, tableNamePattern, types);
    }

    @Override
    public ResultSet getSchemas() throws SQLException
    {
        // No arguments, so the request list is empty.
        return metadata(MetadataSourceID.SCHEMA_ONLY);
    }

    @Override
    public ResultSet getCatalogs() throws SQLException
    {
        return metadata(MetadataSourceID.CATALOG_ONLY);
    }

    @Override
    public ResultSet getTableTypes() throws SQLException
    {
        return metadata(MetadataSourceID.TABLETYPE_ONLY);
    }

    @Override
    public ResultSet getColumns(
        String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
        throws SQLException
    {
        return metadata(MetadataSourceID.COLUMNS, catalog, schemaPattern, tableNamePattern, columnNamePattern);
    }

    @Override
    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern)
        throws SQLException
    {
        return metadata(MetadataSourceID.COLUMN_PRIVILEGES, catalog, schema, table, columnNamePattern);
    }

    @Override
    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        return metadata(MetadataSourceID.TABLE_PRIVILEGES, catalog, schemaPattern, tableNamePattern);
    }

    @Override
    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable)
        throws SQLException
    {
        // scope and nullable are sent as text, so scope 1 and nullable true become "1" and "true".
        return metadata(MetadataSourceID.BEST_ROW_IDENTIFIER, catalog, schema, table, scope, nullable);
    }

    @Override
    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException
    {
        // The only request routed to createUnorderedMetaDataResult, because metadata() checks for
        // this id.
        return metadata(MetadataSourceID.VERSION_COLUMNS, catalog, schema, table);
    }

    @Override
    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException
    {
        return metadata(MetadataSourceID.PRIMARY_KEYS, catalog, schema, table);
    }

    /**
     * The keys of the table's foreign keys: a cross reference with any parent table.
     */
    @Override
    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException
    {
        // The parent side is all null and the foreign side is the given table, in the parameter
        // order getCrossReference sends.
        return getCrossReference(null, null, null, catalog, schema, table);
    }

    /**
     * The foreign keys that reference the table: a cross reference with any foreign table.
     */
    @Override
    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException
    {
        return getCrossReference(catalog, schema, table, null, null, null);
    }

    @Override
    public ResultSet getCrossReference(
        String parentCatalog,
        String parentSchema,
        String parentTable,
        String foreignCatalog,
        String foreignSchema,
        String foreignTable) throws SQLException
    {
        // Six parameters in this fixed order, parent first. getImportedKeys and getExportedKeys
        // fill one side with nulls.
        return metadata(
            MetadataSourceID.FOREIGN_KEYS,
            parentCatalog,
            parentSchema,
            parentTable,
            foreignCatalog,
            foreignSchema,
            foreignTable);
    }

    @Override
    public ResultSet getTypeInfo() throws SQLException
    {
        return metadata(MetadataSourceID.TYPE_INFO);
    }

    @Override
    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate)
        throws SQLException
    {
        return metadata(MetadataSourceID.INDEX_INFO, catalog, schema, table, unique, approximate);
    }

    @Override
    public boolean supportsResultSetType(int type) throws SQLException
    {
        // Only forward-only is supported; scrollable types give false, which also makes
        // supportsResultSetConcurrency false for them.
        return ResultSet.TYPE_FORWARD_ONLY == type;
    }

    @Override
    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException
    {
        // Any concurrency constant other than read-only or updatable is rejected, even for
        // forward-only.
        return supportsResultSetType(type)
            && (ResultSet.CONCUR_READ_ONLY == concurrency || ResultSet.CONCUR_UPDATABLE == concurrency);
    }

    /**
     * An updatable result set sends its changes to the table; the rows it reads stay as fetched.
     */
    @Override
    public boolean ownUpdatesAreVisible(int type) throws SQLException
    {
        // These visibility and detection answers are constants for every type argument. They read
        // no property, so they also answer on a closed connection.
        return false;
    }

    @Override
    public boolean ownDeletesAreVisible(int type) throws SQLException
    {
        return false;
    }

    @Override
    public boolean ownInsertsAreVisible(int type) throws SQLException
    {
        return false;
    }

    @Override
    public boolean othersUpdatesAreVisible(int type) throws SQLException
    {
        return false;
    }

    @Override
    public boolean othersDeletesAreVisible(int type) throws SQLException
    {
        return false;
    }

    @Override
    public boolean othersInsertsAreVisible(int type) throws SQLException
    {
        return false;
    }

    @Override
    public boolean updatesAreDetected(int type) throws SQLException
    {
        return false;
    }

    @Override
    public boolean deletesAreDetected(int type) throws SQLException
    {
        return false;
    }

    @Override
    public boolean insertsAreDetected(int type) throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsBatchUpdates() throws SQLException
    {
        // A constant answer with no property read and no connection check.
        return true;
    }

    @Override
    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types)
        throws SQLException
    {
        // The int[] of type codes is joined as decimal text, so {2000, 2002} becomes "2000,2002".
        return metadata(MetadataSourceID.UDTS, catalog, schemaPattern, typeNamePattern, types);
    }

    @Override
    public Connection getConnection() throws SQLException
    {
        checkParentConnection();
        // Returns the wrapping SConnection, not the DSI connection the properties come from.
        return m_parentConnection;
    }

    @Override
    public boolean supportsSavepoints() throws SQLException
    {
        // Property 171 is a Y/N flag read through yes().
        return yes(171);
    }

    @Override
    public boolean supportsNamedParameters() throws SQLException
    {
        // A constant false with no connection check, like the other fixed answers below.
        return false;
    }

    @Override
    public boolean supportsMultipleOpenResults() throws SQLException
    {
        return false;
    }

    @Override
    public boolean supportsGetGeneratedKeys() throws SQLException
    {
        return false;
    }

    /**
     * The data source has no type hierarchy, so no type has a super type.
     */
    @Override
    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern)
        throws SQLException
    {
        // Logs and checks the connection like the other catalog calls but bypasses call(), so a
        // SQLException from createNullMetaDataResult reaches the caller without going through the
        // converter.
        LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, typeNamePattern);
        checkParentConnection();
        return createNullMetaDataResult(MetadataSourceID.SUPER_TYPES);
    }

    @Override
    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern)
        throws SQLException
    {
        return metadata(MetadataSourceID.SUPER_TABLES, catalog, schemaPattern, tableNamePattern);
    }

    @Override
    public ResultSet getAttributes(
        String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern)
        throws SQLException
    {
        return metadata(
            MetadataSourceID.ATTRIBUTES, catalog, schemaPattern, typeNamePattern, attributeNamePattern);
    }

    @Override
    public boolean supportsResultSetHoldability(int holdability) throws SQLException
    {
        // Close-at-commit is always accepted; hold-over-commit is accepted only when property 112
        // equals 2, as decided by getResultSetHoldability.
        return ResultSet.CLOSE_CURSORS_AT_COMMIT == holdability || getResultSetHoldability() == holdability;
    }

    @Override
    public int getResultSetHoldability() throws SQLException
    {
        // The default follows the commit code: 2 (cursors survive commit) gives
        // HOLD_CURSORS_OVER_COMMIT, and any other value gives CLOSE_CURSORS_AT_COMMIT.
        return is(112, 2) ? ResultSet.HOLD_CURSORS_OVER_COMMIT : ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    @Override
    public int getDatabaseMajorVersion() throws SQLException
    {
        // Parsed from the product-version text in property 115; for example, "12.4.1" gives 12
        // here and 4 for the minor version.
        return versionPart(text(115), 0);
    }

    @Override
    public int getDatabaseMinorVersion() throws SQLException
    {
        return versionPart(text(115), 1);
    }

    @Override
    public int getJDBCMajorVersion() throws SQLException
    {
        // Fixed at 4 whatever the data source reports.
        return 4;
    }

    @Override
    public int getSQLStateType() throws SQLException
    {
        // The DatabaseMetaData constant saying that SQLSTATE values follow the SQL standard rather
        // than X/Open.
        return sqlStateSQL;
    }

    /**
     * Large objects are read into the driver, so changes to them are made on a copy.
     */
    @Override
    public boolean locatorsUpdateCopy() throws SQLException
    {
        return true;
    }

    @Override
    public boolean supportsStatementPooling() throws SQLException
    {
        return false;
    }

    @Override
    public RowIdLifetime getRowIdLifetime() throws SQLException
    {
        return RowIdLifetime.ROWID_UNSUPPORTED;
    }

    @Override
    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException
    {
        // Sends two parameters, catalog then pattern, unlike the no-argument getSchemas, which
        // sends none.
        return metadata(MetadataSourceID.CATALOG_SCHEMA_ONLY, catalog, schemaPattern);
    }

    @Override
    public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException
    {
        // Shares property 158 with supportsStoredProcedures, so the two always agree.
        return yes(158);
    }

    @Override
    public boolean autoCommitFailureClosesAllResultSets() throws SQLException
    {
        return false;
    }

    @Override
    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern)
        throws SQLException
    {
        // Uses the JDBC 4 function request, which is separate from the procedure request of
        // getProcedures.
        return metadata(MetadataSourceID.FUNCTIONS_JDBC4, catalog, schemaPattern, functionNamePattern);
    }

    @Override
    public ResultSet getFunctionColumns(
        String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern)
        throws SQLException
    {
        return metadata(
            MetadataSourceID.FUNCTION_COLUMNS_JDBC4, catalog, schemaPattern, functionNamePattern, columnNamePattern);
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        return WrapperUtilities.unwrap(iface, this);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        return WrapperUtilities.isWrapperFor(iface, this);
    }

    /**
     * Makes the catalog request of a result-set call. The rows of getVersionColumns have no order.
     */
    private ResultSet metadata(MetadataSourceID id, Object... params) throws SQLException
    {
        // Logged with the raw arguments, before they are converted.
        LogUtilities.logFunctionEntrance(m_logger, id, params);
        // Each argument becomes one list entry, so the list has as many entries as the call has
        // arguments, with nulls kept in place.
        List<String> strings = new ArrayList<String>();
        for (Object param : params)
        {
            strings.add(toParameter(param));
        }
        // The request runs inside call(), so the connection is checked before the factory runs;
        // the strings list is built first and captured by the lambda.
        return call(() -> (MetadataSourceID.VERSION_COLUMNS == id)
            ? createUnorderedMetaDataResult(id, strings)
            : createMetaDataResult(id, strings));
    }

    /**
     * Runs a call of an open connection, its failures turned into SQLExceptions.
     */
    private <T> T call(Callable<T> body) throws SQLException
    {
        try
        {
            // The check sits inside the try, so its SQLException also passes through the converter
            // with the listener and logger.
            checkParentConnection();
            return body.call();
        }
        catch (Exception e)
        {
            // Catching Exception converts checked and unchecked failures alike, including those
            // from the factories, the property reads and the driver cast.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }

    private static String toParameter(Object param)
    {
        // Arrays are flattened first because an array's own toString does not list its elements.
        // The elements are joined with plain commas.
        if (param instanceof String[])
        {
            return String.join(",", (String[]) param);
        }
        if (param instanceof int[])
        {
            return Arrays.stream((int[]) param).mapToObj(Integer::toString).collect(Collectors.joining(","));
        }
        // Other values use toString, so a Boolean gives "true" or "false" and an Integer its
        // decimal text; null stays null rather than becoming "null".
        return (null == param) ? null : param.toString();
    }

    private String text(int key) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, key);
        // Read as a string through call(), so a closed connection or a failed read surfaces as a
        // SQLException.
        return call(() -> m_parentConnection.getConnection().getProperty(key).getString());
    }

    private long number(int key) throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger, key);
        // Delegates to the protected getConnectionPropertyLong, so every numeric answer follows
        // any subclass override of it.
        return call(() -> getConnectionPropertyLong(key));
    }

    private int integer(int key) throws SQLException
    {
        // Narrowed with a cast; values within the int range pass unchanged.
        return (int) number(key);
    }

    private boolean yes(int key) throws SQLException
    {
        // Calling equals on the literal accepts a null property string, which reads as false.
        return "Y".equals(text(key));
    }

    private boolean is(int key, long value) throws SQLException
    {
        // Compares the whole value, for properties that hold a single code.
        return value == number(key);
    }

    private boolean bit(int key, long mask) throws SQLException
    {
        // True when any bit of mask is set in the property; a mask of 0 always gives false.
        return 0 != (number(key) & mask);
    }

    private String driverText(int key) throws SQLException
    {
        // The parent environment is cast to DSIEnvironment to reach the driver; a failed cast,
        // like any other failure here, is converted by call().
        return call(() -> ((DSIEnvironment) m_parentConnection.getConnection().getParentEnvironment())
            .getDriver().getProperty(key).getString());
    }

    private int driverVersionPart(int index)
    {
        try
        {
            // Any SQLException, including one from a closed connection, becomes 0, which fits the
            // exception-free signatures of getDriverMajorVersion and getDriverMinorVersion.
            return versionPart(driverText(5), index);
        }
        catch (SQLException e)
        {
            return 0;
        }
    }

    /**
     * @return The number at index in the dotted version, 0 when there is none.
     */
    public static int versionPart(String version, int index)
    {
        // Finds each run of digits in turn, so any separator counts; for example, "12.4.1 build 7"
        // yields 12, 4, 1 and 7 for indexes 0 to 3.
        Matcher numbers = Pattern.compile("\\d+").matcher(version);
        for (int i = 0; numbers.find(); i++)
        {
            if (i == index)
            {
                return Integer.parseInt(numbers.group());
            }
        }
        // When there are fewer digit runs than index + 1, including a version with no digits at
        // all, the result is 0.
        return 0;
    }

    /**
     * @return The names by bit, 1 for the first, in name order.
     */
    private static Map<Long, String> bitNames(String... names)
    {
        List<String> list = Arrays.asList(names);
        Map<Long, String> map = new LinkedHashMap<Long, String>();
        // Names are visited in alphabetical order so the map iterates alphabetically, while each
        // key comes from the name's position in the argument list. A repeated name is kept once,
        // with the bit of its first position.
        for (String name : new TreeSet<String>(list))
        {
            // Positions 0 to 63 fit in a long. The numeric table uses positions 0 to 23, so PI at
            // position 16 gets the key 65536.
            map.put(1L << list.indexOf(name), name);
        }
        return map;
    }
}
