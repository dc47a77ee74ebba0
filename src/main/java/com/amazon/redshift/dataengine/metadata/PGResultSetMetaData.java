package com.amazon.redshift.dataengine.metadata;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SResultSetMetaData;
import com.amazon.redshift.dataengine.PGResultSet;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 * An object that can be used to get information about the types and properties of 
 * the columns in a ResultSet object. The following code fragment creates the 
 * ResultSet object rs, creates the ResultSetMetaData object rsmd, and uses rsmd 
 * to find out how many columns rs has and whether the first column in rs can be 
 * used in a WHERE clause.
 *  ResultSet rs = stmt.executeQuery("SELECT b1, b2, b3 FROM table1");
 *  ResultSetMetaData rsmd = rs.getMetaData();
 *  int numberOfColumns = rsmd.getColumnCount();
 *  boolean b = rsmd.isSearchable(1); 
 */
public class PGResultSetMetaData extends SResultSetMetaData
{
    /**
     * Cast from the IResultSet passed to the constructor; the driver-specific nullability lookup
     * in isNullable depends on it.
     */
    private PGResultSet m_resultSet;
    private ILogger m_logger;
    private IWarningListener m_warningListener;

    public PGResultSetMetaData(List<? extends IColumn> columns, ILogger log, IWarningListener warningListener,
            IResultSet resultset)
    {
        super(columns, log, warningListener);
        
        m_resultSet =(PGResultSet)resultset;
        m_logger = log;
        m_warningListener = warningListener;
    }
    
    /**
     *  Indicates the nullability of values in the designated column. 
     */
    @Override
    public int isNullable(int column) throws SQLException
    {
        try
        {
            // Only the values 0 (not nullable) and 1 (nullable) are taken as they stand; any other
            // value falls back to the column list given to the superclass.
            int nullable = m_resultSet.isNullable(column);
            switch(nullable)
            {
                // Not nullable
                case 0:
                    return 0;
                // Nullable
                case 1:
                    return 1;
                default:
                    return super.isNullable(column);
            }
        }
        catch(Exception e)
        {
            // Any failure, including a ClassCastException or a bad column index, reaches the
            // caller as a SQLException, reported through the warning listener and logger.
            throw ExceptionConverter.getInstance().toSQLException(e, m_warningListener, m_logger);
        }
    }
}
