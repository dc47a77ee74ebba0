package com.amazon.redshift.core.jdbc42;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.jdbc42.S42DatabaseMetaData;
import com.amazon.redshift.core.PGJDBCConnection;
import com.amazon.support.ILogger;
import com.amazon.support.exceptions.ErrorException;

import java.sql.SQLException;

/**
 * Redshift JDBC42 implementation for DatabaseMetaData
 */
public class PGJDBC42DatabaseMetaData extends S42DatabaseMetaData
{
    /* Constructor */
    /**
     * Constructs an instance of DatabaseMetaData
     *
     * @param implConnection DSI connection whose default properties are set
     * @param connection SConnection object passed as a parameter of {link PGJDBC42DatabaseMetaData}
     * @param logger ILogger object passed as a parameter of {link PGJDBC42DatabaseMetaData}
     * @throws SQLException Throws if an error occurs.
     */
    public PGJDBC42DatabaseMetaData(
            final IConnection implConnection,
            SConnection connection, ILogger logger) throws SQLException
    {
        // The connection's default properties are set once metadata is created; failures surface
        // as SQLException.
        super(connection, logger);
        try {
			((PGJDBCConnection)implConnection).setDefaultProperties();
		} catch (ErrorException e) {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
		}
    }

}
