package com.amazon.dsi.ext;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.support.ArgValidator;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.util.BitSet;
import java.util.List;

/**
 * Base result set for tables opened by the engine; tracks which columns need data and rejects
 * updatable, row-count and parameterised DML features by default.
 */
public abstract class DSIExtResultSet implements IResultSet
{
    /**
     * Marks a column number that matched no column.
     */
    public static final int INVALID_COLUMN_NUMBER = 0xFFFF;
    
    /**
     * One single bit per column in the table, from low to high, indicating
     * whether data should be fetched from this column.
     */
    private BitSet m_needsData;
    
    public static enum DMLType {INSERT, UPDATE, DELETE};
    
    public DSIExtResultSet()
    {
        // The bit set grows on demand, so any non-negative column number is valid and unset
        // columns read as not needed.
        m_needsData = new BitSet();
    }
    
    public abstract String getCatalogName();

    public abstract String getSchemaName();

    public abstract String getTableName();

    public abstract void reset() throws ErrorException;
    
    @Override
    public boolean getDataNeeded(int colNum)
    {
        // A negative column number makes BitSet throw IndexOutOfBoundsException.
        return m_needsData.get(colNum);
    }
    
    @Override
    public void setDataNeeded(int colNum, boolean dataNeeded)
    {
        m_needsData.set(colNum, dataNeeded);
    }

    /**
     * Sets the number of rows to fetch at a time.
     */
    @Override
    public void setFetchSize(int numRowsToFetch) throws ErrorException
    {
        // No operation by default
    }

    
    /**
     * Returns the number of rows which may be fetched in one pass.
     */
    @Override
    public int getFetchSize() throws ErrorException
    {
        // TODO: Should we have a default?
        return 0;
    }

    /*
     * Updatable result sets are not supported.
     */
    @Override
    public boolean rowUpdated() { return false; }
    @Override
    public boolean rowInserted() { return false; }
    @Override
    public boolean rowDeleted() { return false; }
    
    /*
     * Not supported
     */
    @Override
    public boolean supportsHasMoreRows() { return false; }
    @Override
    public boolean hasMoreRows() throws ErrorException { return false; }
    
    /**
     * Returns null when the batch produces no result set.
     */
    public IResultSet onFinishDMLBatch() throws ErrorException 
    {
        return null;
    }

    /**
     * A null DML type is rejected; any non-null parameter list, even an empty one, throws because
     * parameterised DML batches are not implemented here.
     */
    public void onStartDMLBatch(
            DMLType dmlType, 
            long clientParam, 
            List<Integer> parameters) throws ErrorException 
    {
        ArgValidator.checkParameterNonNull(dmlType, "dmlType"); //$NON-NLS-1$
        
        if(null != parameters)
        {
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(), ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }
    
    /**
     * Attempts to match the identifier with a column in my table.
     * Not implemented by default.
     * 
     * @param myTable The table to resolve against.
     * @param id The column identifier.
     * @throws ErrorException Always, unless overridden.
     */
    public int resolveColumn(
            DSIExtResultSet myTable,
            int id) throws ErrorException
    {
        throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.NOT_IMPLEMENTED.name(), ExceptionType.FEATURE_NOT_IMPLEMENTED);
    }
}
