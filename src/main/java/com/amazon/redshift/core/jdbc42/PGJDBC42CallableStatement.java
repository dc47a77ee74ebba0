/*
 * Wraps a callable statement so that OUT and INOUT parameters, including ref cursors, can be
 * registered and read back. The constructor walks the parameter metadata once. It records every
 * parameter's mode, and one slot per output parameter in registeredType and m_parameterRegistered.
 * registerOutParameter fills a slot, found through getOutputParameterOnlyIndex, after validity and
 * type checks. After execution, getOutputParameterValue maps the caller's index through the query
 * executor's output index list to a column of the returned result set. For ref-cursor types it
 * opens a result set on the cursor; other types are converted by the helper.
 */
package com.amazon.redshift.core.jdbc42;

import com.amazon.dsi.core.interfaces.IStatement;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.common.SConnection;
import com.amazon.jdbc.jdbc42.S42CallableStatement;
import com.amazon.redshift.api.PGTime;
import com.amazon.redshift.api.PGTimeTz;
import com.amazon.redshift.api.PGTimestamp;
import com.amazon.redshift.core.PGDSIOverrideHelper;
import com.amazon.redshift.core.PGJDBCStatement;
import com.amazon.redshift.dataengine.PGAbstractQueryExecutor;
import com.amazon.redshift.dataengine.PGQueryExecutor;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PGJDBC42CallableStatement implementation for enabling JDBC 4.2 in the
 * JDBC driver.
 */
public class PGJDBC42CallableStatement extends S42CallableStatement
{
	/**
	 * Sentinel type code for an output slot whose type has not been registered. It is also handed
	 * to the helper when values are read.
	 */
	static final public int  NOT_REGISTERED  = -11111;
    /**
     * Holds one java.sql.Types code per OUTPUT or INPUT_OUTPUT parameter, in declaration order.
     * Position 0 is therefore the first output parameter, not parameter 1.
     */
    private  List<Integer>    registeredType  = new ArrayList<Integer>();

    /**
     * Argument modes of the statement's parameters.
     */
    private List<ParameterType> m_argModes = null;

    /**
     * The constructor instantiates PGJDBC42CallableStatement based on the given
     * parameters.
     */
    public PGJDBC42CallableStatement(
            String sql,
            IStatement statement,
            SConnection connection,
            int resultSetType) throws SQLException
    {
        super(sql, statement, connection, resultSetType);
        m_argModes = new ArrayList<>();
        m_parameterRegistered = new ArrayList<>();
        
        // Counts output parameters only. For modes IN, OUT, INOUT, m_argModes holds all three
        // modes, while each output list ends with two slots holding FALSE and NOT_REGISTERED.
        int outParameterIndex = 0;
        if (null != m_parameterMetadata) {
        	Iterator itr = m_parameterMetadata.iterator();
        	while(itr.hasNext()) {
        		ParameterMetadata metadata = (ParameterMetadata)itr.next();
        		ParameterType ptype = metadata.getParameterType();
        		m_argModes.add(metadata.getParameterType());
        		if (ParameterType.OUTPUT == ptype || ParameterType.INPUT_OUTPUT == ptype ) {
        			m_parameterRegistered.add(outParameterIndex++, Boolean.FALSE);
        			registeredType.add(Integer.valueOf(NOT_REGISTERED));
        		}
        	}
        }
    }

    /**
     * Checks if the index corresponds to a parameter, if it is not
     * then it throws an exception.
     *
     * @param parameterIndex Value at the parameter index.
     *
     * @throws SQLException
     *      If an error occurs a SQLException is thrown.
     */
    @Override
    protected void checkValidParameterIndex(final int parameterIndex) throws SQLException
    {
    	// Validates against the mode list when the constructor filled it, and falls back to
    	// m_numParameters when the metadata was absent or empty.
    	int pCount = m_numParameters;
    	if (null != m_argModes && 0 < m_argModes.size())
    		pCount = m_argModes.size();
        PGDSIOverrideHelper.checkValidParameterIndex(pCount,
        							parameterIndex, (PGJDBCStatement)m_statement, m_warningListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void registerOutParameter(
            final int parameterIndex,
            final int jdbcType,
            final int scale) throws SQLException
    {
        try
        {
            // The statement must be open, the index in range and the type accepted before anything
            // is recorded. Any failure, checked or not, leaves through the converter as a
            // SQLException.
            LogUtilities.logFunctionEntrance(m_logger, parameterIndex, jdbcType, scale);
            checkIfOpen();
            checkValidParameterIndex(parameterIndex);
            checkTypeSupported(jdbcType);
            PGDSIOverrideHelper.registerOutParameter(
                    parameterIndex, jdbcType, scale,
                    m_warningListener, m_argModes, null, scale, m_parameterMetadata);
            
            // The helper returns a 1-based position among output parameters, hence the minus one.
            // For modes IN, OUT, INOUT, registering parameter 3 writes slot 1.
            int index = getOutputParameterOnlyIndex(parameterIndex);
            registeredType.set(index - 1, jdbcType);
            m_parameterRegistered.set(index - 1, Boolean.TRUE);
        }
        catch (final Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
    
    @Override
    protected void checkTypeSupported(int jdbcType) throws SQLException
    {
        // REF_CURSOR is accepted here without consulting the superclass; every other type is
        // checked by it.
        switch(jdbcType)
        {
            case Types.REF_CURSOR:
                break;

            default:
            	super.checkTypeSupported(jdbcType);
        }
    }


     @Override
     protected DataWrapper getOutputParameterValue(final int parameterIndex) throws SQLException
     {
         ResultSet  resultSet   = null; 

         // The result set, which carries the output values, is fetched only when results exist.
         if (m_resultSets != null) {
        	 resultSet = super.getResultSet();
         }
        
     	 int outputIndex = -1;
     	 // The position of the caller's index within the executor's output index list picks both
     	 // the registered type and the result column. With output indices [2, 4], parameter 4
     	 // gives position 1 and column 2. An empty list or an absent index leaves -1, which is
     	 // reported as an invalid parameter index.
     	 if (0 < ((PGAbstractQueryExecutor)m_queryExecutor).getOutputIndices().size()) {
     		 outputIndex = ((PGAbstractQueryExecutor)m_queryExecutor).getOutputIndices().indexOf((Integer)parameterIndex);
     	 }
     	 if (-1 == outputIndex) {
     		 throw ExceptionConverter.getInstance().toSQLException(
                        JDBCMessageKey.INVALID_PARAM_INDEX, m_warningListener,
                        ExceptionType.DEFAULT,
                        String.valueOf(parameterIndex));
     	 }

         int resultType = registeredType.get(outputIndex).intValue();
          

          /* We could have refcursor getting used via Types.OTHER. */
          if (   Types.OTHER == resultType
        		     || Types.REF_CURSOR == resultType) {

        	 try {
        		 // Moves onto the row only while still before it, so repeated output reads do not
        		 // step past it.
        		 if (resultSet.isBeforeFirst()) {
        			 resultSet.next();
                 }
        	  // The column holds the cursor name, wrapped in double quotes before the executor
        	  // fetches the cursor's rows by that name.
        	  String cursorName = "\"" + resultSet.getString(outputIndex + 1) + "\"";

              /* Create a forward-only, read-only JDBC ResultSet that represents the cursor. */
              PGJDBCS42ForwardResultSet portalRS =
                new PGJDBCS42ForwardResultSet(
                	this,
                	((PGQueryExecutor)m_queryExecutor).getResultSetForRefCursor(cursorName),
                    m_logger);
              
              // Lets the cursor's columns be looked up by label as well as by position.
              portalRS.initializeColumnNameMap();

             DataWrapper wrapper = new DataWrapper();
             wrapper.setData(resultType, portalRS);
             return wrapper;
          	} catch (ErrorException e1) {
          		 throw ExceptionConverter.getInstance().toSQLException(e1, m_warningListener, m_logger);
          	} catch (IncorrectTypeException e2) {
         		 throw ExceptionConverter.getInstance().toSQLException(e2, m_warningListener, m_logger);
         	}
          }

         // Non-cursor types are converted by the helper from column outputIndex + 1 using the type
         // registered for that slot.
         return PGDSIOverrideHelper.getOutputParameterValue(
         						            parameterIndex,
         						            resultSet,
         						            registeredType.get(outputIndex).intValue(),
         						            m_parameterMetadata,
         						            outputIndex + 1,
         						            NOT_REGISTERED);
     }

    @Override
    protected int getOutputParameterOnlyIndex(int parameterIndex) throws SQLException
    {
        checkValidParameterIndex(parameterIndex);
        return PGDSIOverrideHelper.getOutputParameterOnlyIndex(
                        parameterIndex, m_argModes,
                        m_warningListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized boolean execute() throws SQLException
    {
        return super.execute();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized ResultSet executeQuery() throws SQLException
    {
        LogUtilities.logFunctionEntrance(m_logger);

        return super.executeQuery();
    }

    @Override
    public synchronized String getString(int parameterIndex) throws SQLException
    {
        // Branches on the parameter's declared metadata type, not the registered one, and indexes
        // the metadata by parameterIndex - 1 across all parameters.
        int type = m_parameterMetadata.get(parameterIndex - 1).getTypeMetadata().getType();
        if (java.sql.Types.TIMESTAMP == type ||
        		java.sql.Types.TIME == type) {
        	
        	DataWrapper data = getOutputParameterValue(parameterIndex);
              if (data.isNull())
                return null;
            
            Object obj = data.getObject();
    
            // A PGTimestamp yields its database text form, and time values use their own toString.
            // Any other object falls through to the superclass, which reads the value again.
            if (obj instanceof PGTimestamp)
                return ((PGTimestamp)obj).getPostgresqlString();
    
            else if (obj instanceof PGTime)
                return ((PGTime)obj).toString();
            
            else if (obj instanceof PGTimeTz)
            	  return ((PGTimeTz)obj).toString();
        }
        
        return super.getString(parameterIndex);
    }

}
