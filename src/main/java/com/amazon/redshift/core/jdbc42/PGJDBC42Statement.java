/*
 * Plain statement that records on the DSI statement whether the JDBC call expects a single result
 * or a single row count. It wraps each execution result in a forward result set, choosing the
 * updatable one when the statement creates updatable results. The statement's fetch size is copied
 * onto every result set it creates.
 */
package com.amazon.redshift.core.jdbc42;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.ExecutionResult;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc42.S42Statement;
import com.amazon.redshift.core.PGJDBCStatement;
import com.amazon.redshift.dataengine.ExpectedResult;
import com.amazon.support.exceptions.ErrorException;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PGJDBC42Statement extends S42Statement {
	
	protected PGJDBC42Statement(
            IStatement statement,
            SConnection connection,
            int type) {
	    super(statement, connection, type);
	}
	
	@Override
    protected void checkCondition(String sql, SStatement.ThrowCondition cond)
            throws ErrorException, SQLException {
          
    	// Only SingleResult and SingleRowCount are passed down as expectations. Any other
    	// condition is ignored, and nothing is thrown here.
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
	        final ExecutionResult executionResult)
	throws SQLException
	{
	    ResultSet result = null;
	
	    // The raw result is cast to IResultSet, so this path assumes the execution produced rows
	    // rather than an update count.
	    if (createsUpdatableResults())
	    	result = new PGJDBCS42UpdatableForwardResultSet(
	                              this, (IResultSet) executionResult.getResult(), m_logger);
	    else
	    	result = new PGJDBCS42ForwardResultSet(
	                              this, (IResultSet) executionResult.getResult(), m_logger);
	
	    result.setFetchSize(getFetchSize());
	
	    return result;
	}
}
