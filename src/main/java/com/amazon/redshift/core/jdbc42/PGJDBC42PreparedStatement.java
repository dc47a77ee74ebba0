package com.amazon.redshift.core.jdbc42;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc42.S42PreparedStatement;
import com.amazon.redshift.core.PGJDBCStatement;
import com.amazon.redshift.dataengine.ExpectedResult;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.utilities.JDBCVersion;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Prepared statement that tells the driver statement what result shape is expected and builds
 * Redshift forward-only result sets.
 */
public class PGJDBC42PreparedStatement extends S42PreparedStatement
{
    /* Constructor */
    /**
     * Constructs an instance of PreparedStatement
     * @param sql Native query as passed by user
     * @param statement DSI statement parent of the {@link PGJDBC42PreparedStatement}
     * @param connection S-class  connection object that is passed to {@link  PGJDBC42PreparedStatement}
     * @param resultSetType Type of the result sets created by this statement
     *
     * @throws SQLException Throws if an error occurs.
     */
    public PGJDBC42PreparedStatement(String sql, final IStatement statement,
                                   final SConnection connection, int resultSetType)
        throws SQLException
    {
        super(sql, statement, connection, resultSetType);
        // Set after super so the JDBC 4.2 level is kept over any value the base constructor sets.
        m_jdbcVersion = JDBCVersion.JDBC42;
    }
    
    @Override
    protected void checkCondition(String sql, SStatement.ThrowCondition cond)
            throws ErrorException, SQLException {
          
    	// Instead of throwing, the expected result is passed to the driver statement; other
    	// conditions are ignored.
    	switch (cond) {
	    	case SingleResult:
        	  ((PGJDBCStatement)m_statement).setExpectedResult(ExpectedResult.SingleResult);
	    	  break;
	    	  
	    	case SingleRowCount:
	    		((PGJDBCStatement)m_statement).setExpectedResult(ExpectedResult.SingleRowCount);
	    		break;
	    	  
	    	default:
	    		break;
    	}     
    }
    
    @Override
    protected ResultSet createResultSet(
    		final IResultSet dataResultSet,
	        final boolean updatable,
	        int fetchSize)
    throws SQLException
	{
	    ResultSet result = null;
	
	    // Updatable results use the updatable subclass, which writes rows back to their table.
	    if (updatable)
	    	result = new PGJDBCS42UpdatableForwardResultSet(this, dataResultSet, getLogger());
	    else
	    	result = new PGJDBCS42ForwardResultSet(this, dataResultSet, getLogger());
	
	    // The fetch size is applied to each new result set, since it is not carried over from the
	    // statement.
	    result.setFetchSize(fetchSize);
	    
	    return result;
	}

}
