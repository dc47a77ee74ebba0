/*
 * Gives JDBC 4.1 behaviour to the driver's database metadata. Catalog-style queries such as
 * pseudo-columns go through createMetaDataResult. It asks the data engine for a metadata result in
 * JDBC 4.1 ordering, wraps it in an S41MetaDataProxy and registers the proxy in the shared
 * m_resultSets list; the three synchronized factories guard that list. The string and time/date
 * function lists come from a long read from the connection properties, matched against the two
 * bit-keyed name maps. Each public method except getClientInfoProperties and
 * generatedKeyAlwaysReturned first checks the parent connection and converts any failure into an
 * SQLException.
 */
package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.MetadataSourceID;
import com.amazon.dsi.dataengine.utilities.OrderType;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SDatabaseMetaData;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.common.utilities.ClientInfoPropertiesMetadataSource;
import com.amazon.jdbc.jdbc41.utilities.ClientInfoPropertiesResultSet;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Defines JDBC 4.1 specific methods that are related to Connection properties
 * and DB Environment properties.
 */
public class S41DatabaseMetaData extends SDatabaseMetaData {
    /**
     * Map of String function names supported by the driver
     */
    protected final static Map<Long, String> STRING_FUNCTION_NAME_MAP =
            new LinkedHashMap<Long, String>() {
                private static final long serialVersionUID = 3820949621627913482L;

                {
                    // Each non-zero key is a single power of two, so a support value such as 3
                    // sets the bits for CONCAT (1) and INSERT (2); a LinkedHashMap keeps iteration
                    // in this put order.
                    put(0l, null);
                    put(8192L, "ASCII");
                    put(524288L, "BIT_LENGTH");
                    put(16384L, "CHAR");
                    put(1048576L, "CHAR_LENGTH");
                    put(2097152L, "CHARACTER_LENGTH");
                    put(1L, "CONCAT");
                    put(32768L, "DIFFERENCE");
                    put(2L, "INSERT");
                    put(64L, "LCASE");
                    put(4L, "LEFT");
                    put(16L, "LENGTH");
                    put(32L, "LOCATE");
                    put(65536L, "LOCATE2");
                    put(8L, "LTRIM");
                    put(4194304L, "OCTET_LENGTH");
                    put(8388608L, "POSITION");
                    put(128L, "REPEAT");
                    put(256L, "REPLACE");
                    put(512L, "RIGHT");
                    put(1024L, "RTRIM");
                    put(131072L, "SOUNDEX");
                    put(262144L, "SPACE");
                    put(2048L, "SUBSTRING");
                    put(4096L, "UCASE");
                }
            };

    /**
     * Map of time and date function names supported by the driver
     */
    private static final Map<Long, String> TIME_FUNCTION_NAME_MAP = new LinkedHashMap<Long, String>() {
        private static final long serialVersionUID = 579644677990089015L;

        {
            // Keys follow the same one-bit-per-function scheme as the string map, for example 1
            // for NOW and 2 for CURDATE, and iteration follows the put order.
            put(0l, null);
            put(2L, "CURDATE");
            put(131072L, "CURRENT_DATE");
            put(262144L, "CURRENT_TIME");
            put(524288L, "CURRENT_TIMESTAMP");
            put(512L, "CURTIME");
            put(32768L, "DAYNAME");
            put(4L, "DAYOFMONTH");
            put(8L, "DAYOFWEEK");
            put(16L, "DAYOFYEAR");
            put(1048576L, "EXTRACT");
            put(1024L, "HOUR");
            put(2048L, "MINUTE");
            put(32L, "MONTH");
            put(65536L, "MONTHNAME");
            put(1L, "NOW");
            put(64L, "QUARTER");
            put(4096L, "SECOND");
            put(8192L, "TIMESTAMPADD");
            put(16384L, "TIMESTAMPDIFF");
            put(128L, "WEEK");
            put(256L, "YEAR");
        }
    };

    /**
     * Returned by getJDBCMinorVersion, so together with the major version this class reports JDBC
     * 4.1.
     */
    private static final int JDBC_MINOR_VERSION = 1;


    /**
     * Constructor.
     * 
     * @param connection
     *            Parent connection that this DatabaseMetaData object is created
     *            from.
     * @param logger
     *            The logger
     */
    public S41DatabaseMetaData(SConnection connection, ILogger logger) throws SQLException {
        super(connection, logger);
    }


    @Override
    synchronized protected ResultSet createMetaDataResult(MetadataSourceID id, List<String> params) throws SQLException {
        try {
            // The cast requires params to be an ArrayList; any other List type fails here and
            // leaves through the catch as an SQLException. OrderType.JDBC_41 asks the engine to
            // order rows by the JDBC 4.1 rules.
            IResultSet innerMetaData =
                    m_dataEngine.makeNewMetadataResult(id, (ArrayList<String>) params, getSearchStringEscape(),
                            getIdentifierQuoteString(), false, OrderType.JDBC_41);

            S41MetaDataProxy metaDataProxy = new S41MetaDataProxy(this, innerMetaData, id, m_logger);
            // The proxy is added to the shared m_resultSets list, which is why the factory methods
            // are synchronized.
            m_resultSets.add(metaDataProxy);
            return metaDataProxy;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }
    }


    @Override
    synchronized protected ResultSet createNullMetaDataResult(MetadataSourceID id) throws SQLException {
        try {
            // The proxy gets no inner result, only the source ID, so the caller gets a result
            // object of the right metadata kind with no engine result behind it.
            S41MetaDataProxy metaDataProxy = new S41MetaDataProxy(this, null, id, m_logger);
            m_resultSets.add(metaDataProxy);
            return metaDataProxy;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }
    }


    @Override
    synchronized protected ResultSet createUnorderedMetaDataResult(MetadataSourceID id, List<String> searchStrings)
            throws SQLException {
        try {
            // Same as createMetaDataResult except for OrderType.NONE, so rows keep the order the
            // engine produces them in.
            IResultSet innerMetaData =
                    m_dataEngine.makeNewMetadataResult(id, (ArrayList<String>) searchStrings,
                            getSearchStringEscape(), getIdentifierQuoteString(), false, OrderType.NONE);

            S41MetaDataProxy metaDataProxy = new S41MetaDataProxy(this, innerMetaData, id, m_logger);
            m_resultSets.add(metaDataProxy);
            return metaDataProxy;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener);
        }
    }


    @Override
    public int getJDBCMinorVersion() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            // Check that the parent connection has not been closed.
            checkParentConnection();

            return JDBC_MINOR_VERSION;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }


    @Override
    public String getStringFunctions() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            // Check that the parent connection has not been closed.
            checkParentConnection();

            // Format the string funcs and return
            long stringFunctionSupport = getConnectionPropertyLong(104);
            // The property value is paired with the bit-keyed name map, and createListFromMap
            // builds the returned string from the two.
            return createListFromMap(STRING_FUNCTION_NAME_MAP, stringFunctionSupport);

        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }


    @Override
    public String getTimeDateFunctions() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);

            // Check that the parent connection has not been closed.
            checkParentConnection();

            // Format the time and date functions and return
            long timeDateFunctionSupport =
                    getConnectionPropertyLong(135);
            // Works like getStringFunctions but reads a different property and uses the time/date
            // name map.
            return createListFromMap(TIME_FUNCTION_NAME_MAP, timeDateFunctionSupport);

        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }


    @Override
    public ResultSet getClientInfoProperties() throws SQLException {
        // The property map comes from the underlying connection, and a new statement from the
        // parent connection becomes the owning statement of the returned result set.
        Map clientInfoProperties =
                m_parentConnection.getConnection().getClientInfoProperties();

        SStatement statement = (SStatement) (m_parentConnection.createStatement());

        return new ClientInfoPropertiesResultSet(statement,
                new ClientInfoPropertiesMetadataSource(clientInfoProperties), m_logger);
    }


    @Override
    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern,
            String columnNamePattern) throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger, catalog, schemaPattern, tableNamePattern, columnNamePattern);

            // Check that the parent connection has not been closed.
            checkParentConnection();

            // Create search strings list.
            List<String> searchStrings = new ArrayList<>();
            // The position of each entry matters: catalog, schema, table, column. Null arguments
            // are stored as null entries rather than skipped.
            searchStrings.add(catalog);
            searchStrings.add(schemaPattern);
            searchStrings.add(tableNamePattern);
            searchStrings.add(columnNamePattern);

            return createMetaDataResult(MetadataSourceID.PSEUDO_COLUMNS_JDBC41, searchStrings);
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }


    @Override
    public boolean generatedKeyAlwaysReturned() throws SQLException {
        // Always false, whatever the connection or statement.
        return false;
    }
}
