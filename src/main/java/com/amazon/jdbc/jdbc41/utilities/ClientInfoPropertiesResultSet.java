/*
 * Serves client-info property rows through a JDBC 4.1 forward-only result set whose metadata comes
 * from a fixed client-info column definition, not from the DSI result set. The column name map is
 * built right after the base constructor so that name lookups work from the start. getMetaData
 * builds the metadata lazily on first use and caches it for later calls.
 */
package com.amazon.jdbc.jdbc41.utilities;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc41.S41ForwardResultSet;
import com.amazon.jdbc.jdbc41.S41ResultSetMetaData;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.utilities.MetaDataFactory;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.List;

public class ClientInfoPropertiesResultSet extends S41ForwardResultSet {
    /**
     * Constructor for ClientInfoPropertiesResultSet.
     *
     * @param parentStatement The parent Statement.
     * @param dsiResultSet    The DSI ResultSet, which contains the data for this object.
     * @param logger          The logger used for logging results.
     */
    public ClientInfoPropertiesResultSet(final SStatement parentStatement, final IResultSet dsiResultSet, final ILogger logger) throws SQLException {
        super(parentStatement, dsiResultSet, logger);
        initializeColumnNameMap();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        try {
            LogUtilities.logFunctionEntrance(m_logger);
            if (null == m_resultMetaData) {
                List columns = MetaDataFactory.createClientInfoPropertiesMetadata();
                // The same list also becomes this result set's columns, so the metadata and column
                // access describe identical columns.
                m_resultSetColumns = columns;
                m_resultMetaData = new S41ResultSetMetaData(columns, m_logger, m_warningListener);
            }
            return m_resultMetaData;
        } catch (Exception e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
