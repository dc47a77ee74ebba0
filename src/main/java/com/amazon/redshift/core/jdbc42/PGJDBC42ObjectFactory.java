/*
 * Factory through which the JDBC 4.2 layer builds its public objects, substituting the Redshift
 * classes: callable, prepared and plain statements, notified connections and database metadata.
 * Each method wraps the DSI object it is given. The callable path first flags the DSI statement as
 * callable.
 */
package com.amazon.redshift.core.jdbc42;

import com.amazon.dsi.core.interfaces.IConnection;
import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.jdbc.common.SCallableStatement;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SDatabaseMetaData;
import com.amazon.jdbc.common.SPreparedStatement;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc42.JDBC42ObjectFactory;
import com.amazon.redshift.core.PGJDBCStatement;
import com.amazon.support.ILogger;

import java.sql.SQLException;

/**
 * Redshift JDBC42 implementation of JDBCObjectFactory. Also refer to
 * {@link com.amazon.jdbc.common.JDBCObjectFactory} for documentation related to every method.
 *
 */
public class PGJDBC42ObjectFactory extends JDBC42ObjectFactory
{
    /* Constructors */

    /**
     * Constructs an instance of a Redshift JDBC42 implementation of JDBCObjectFactory.
     */
    protected PGJDBC42ObjectFactory()
    {
    }

    @Override
    protected SCallableStatement createCallableStatement(
                String sql, final IStatement statement,
                SConnection connection,
                int resultSetType) throws SQLException {
        // Mark the driver statement as callable.
        ((PGJDBCStatement) statement).setIsCallableStatement(true);

        // Construction follows the flag, so the statement is already marked while the wrapper's
        // constructor builds its parameter mode and output slot lists.
        return new PGJDBC42CallableStatement(sql, statement,
                connection, resultSetType);
    }

    @Override
    protected SConnection createConnection(
                                       IConnection connection, 
                                       String url)
        throws SQLException
    {
      // Connections are wrapped as S42NotifiedConnection rather than as a plain connection.
      return new S42NotifiedConnection(connection, url);
    }

    @Override
    protected SDatabaseMetaData createDatabaseMetaData(
		                                    SConnection connection,
		                                    ILogger logger)
		throws SQLException
    {
    	// With a null connection, the metadata receives a null DSI connection. Otherwise it
    	// receives the underlying DSI connection, whose default properties the metadata
    	// constructor sets.
    	IConnection dsiConnection = null;
    	if (null != connection)
    		dsiConnection = connection.getDSIConnection();
    	
        return new PGJDBC42DatabaseMetaData(dsiConnection,
        								connection, logger);
    }

    @Override
    protected SPreparedStatement createPreparedStatement(
		            String sql,
		            IStatement statement,
                    SConnection connection,
                    int resultSetType)
        throws SQLException
    {
        return new PGJDBC42PreparedStatement(sql, statement,
                connection, resultSetType);
    }

    /** {@inheritDoc} */
    @Override
    protected SStatement createStatement(IStatement statement,
                                       SConnection connection,
                                       int resultSetType)
        throws SQLException
    {
        return new PGJDBC42Statement(statement, connection, resultSetType);
    }
}
