package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.MetadataSourceID;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SMetaDataProxy;
import com.amazon.jdbc.jdbc41.utilities.ResultSetUtilities;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.utilities.JDBCVersion;

import java.sql.DatabaseMetaData;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Implements the java.sql.ResultSet interface.
 */
public class S41MetaDataProxy extends SMetaDataProxy {
    /**
     * Constructs and initializes this object.
     * 
     * @param databaseMetaData
     *            the driver's implementation of java.sql.DatabaseMetaData
     * @param innerMetaData
     *            The IResultSet to wrap around
     * @param sourceID
     *            The type of meta data that this result set represents
     * @param logger
     *            the logger to log to
     */
    protected S41MetaDataProxy(DatabaseMetaData databaseMetaData, IResultSet innerMetaData,
                               MetadataSourceID sourceID, ILogger logger) throws SQLException {
        // Passes JDBC41 to the base proxy so it follows JDBC 4.1 behaviour.
        super(databaseMetaData, innerMetaData, sourceID, logger, JDBCVersion.JDBC41);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // Lazy and cached. generateMetadataList must run first, because it fills
        // m_resultSetColumns. Unlike getObject, this path has no open check.
        if (null == m_resultMetaData) {
            generateMetadataList();
            m_resultMetaData = new S41ResultSetMetaData(m_resultSetColumns, m_logger, m_warningListener);
        }

        return m_resultMetaData;
    }

    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        try{
            LogUtilities.logFunctionEntrance(m_logger, columnIndex, type);

            checkIfOpen();

            // Same typed conversion as the forward result set, applied to metadata rows.
            return ResultSetUtilities.getObjectByType(this, columnIndex, type);
        }
        catch(Exception e){
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }

    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        LogUtilities.logFunctionEntrance(m_logger, columnLabel, type);
        // Label lookup goes through findColumn, then the index overload.
        return getObject(findColumn(columnLabel), type);
    }
}
