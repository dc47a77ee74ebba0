/*
 * Forward-only result set that changes how date, time, timestamp and geometry columns are read.
 * Each getter first checks the column's declared JDBC type. Timestamp columns are read as a
 * timestamp and, when it is a PGTimestamp, converted with PGDataTypeUtilities. Time columns can
 * return a PGTimeTz or PGTime as-is or as text, and geometry columns are rendered as hexadecimal
 * text. Other cases fall back to the superclass, and metadata is built lazily as
 * PGResultSetMetaData and cached.
 */
package com.amazon.redshift.core.jdbc42;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc42.S42ForwardResultSet;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.api.PGGeometryColumnMetaData;
import com.amazon.redshift.api.PGTime;
import com.amazon.redshift.api.PGTimeTz;
import com.amazon.redshift.api.PGTimestamp;
import com.amazon.redshift.dataengine.metadata.PGResultSetMetaData;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;

import java.sql.Date;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

public class PGJDBCS42ForwardResultSet extends S42ForwardResultSet {

    public PGJDBCS42ForwardResultSet(
            final SStatement statement,
            final IResultSet resultSet,
            final ILogger logger)
        throws SQLException
    {
        super(statement, resultSet, logger);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDate(final int columnIndex) throws SQLException
    {
    	Date date = null;
    	
        // A timestamp column read as a PGTimestamp is cut to a date by the utility with no
        // calendar. Any other value or column type uses the superclass conversion; columnIndex is
        // 1-based, hence the minus one.
        if (Types.TIMESTAMP == 
           m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getType()) {
           	
        	Timestamp ts = super.getTimestamp(columnIndex);
	        if (ts instanceof PGTimestamp) {
	            date = PGDataTypeUtilities.castTimestampToDate((PGTimestamp)ts, null);
	        }
	        else
	        	date = super.getDate(columnIndex);
        }
        else
          date = super.getDate(columnIndex);

        return date;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Date getDate(
    			final int columnIndex,
    		    final Calendar calendar) throws SQLException
    {
    	Date date = null;
    	
        if (Types.TIMESTAMP == 
           m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getType()) {
           	
        	Timestamp ts = super.getTimestamp(columnIndex);
	        if (ts instanceof PGTimestamp) {
	            // Same path as getDate(int), but the caller's calendar is passed into the
	            // conversion.
	            date = PGDataTypeUtilities.castTimestampToDate((PGTimestamp)ts, calendar);
	        }
	        else
	        	date = super.getDate(columnIndex, calendar);
        }
        else
          date = super.getDate(columnIndex, calendar);

        return date;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getObject(final int columnIndex) throws SQLException
    {
    	// Only for a time column holding a PGTimeTz is that object returned directly, keeping its
    	// zone. A SQL NULL gives null, and anything else is read again by the superclass.
    	if (Types.TIME == 
    	      m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getType()) {
    	  
    	    DataWrapper val = getData(columnIndex, -1L);
    	    if (val.isNull()) return null;
    	    if (val.getObject() instanceof PGTimeTz) {
    	    	return val.getObject();
    	    }	
    	}
    	return super.getObject(columnIndex);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ResultSetMetaData getMetaData() throws SQLException
    {
        try
        {
            LogUtilities.logFunctionEntrance(getLogger());
            checkIfOpen();

            // Built once: the columns are initialized first because the metadata is constructed
            // from them, and later calls return the cached instance.
            if (null == getResultSetMetaData())
            {
                initializeResultSetColumns();

                setResultSetMetadata(new PGResultSetMetaData(getResultSetColumns(),
                    getLogger(), getWarningListener(), m_resultSet));
            }

            return getResultSetMetaData();
        }
        catch (final Exception e)
        {
            throw ExceptionConverter.getInstance().toSQLException(e, getWarningListener(), getLogger());
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getString(final int columnIndex) throws SQLException
    {
    	String str = null;
        IColumn col = m_resultSetColumns.get(columnIndex - 1);
        int type = col.getTypeMetadata().getType();
      
        // PGTimeTz is tested before PGTime, and each is rendered by its own toString; a SQL NULL
        // returns null early.
        if (Types.TIME == type) {
        	DataWrapper val = getData(columnIndex, -1L);
        	if (val.isNull()) return null;
        	Object obj = val.getObject();
        	if (obj instanceof PGTimeTz) {
            	str = ((PGTimeTz)obj).toString();
            }
            else if (obj instanceof PGTime) {
            	str = ((PGTime)obj).toString();
            }
            else
            	str = super.getString(columnIndex);
        }
        else if (Types.TIMESTAMP == type) {
	        // A timestamp uses the database text form when the value is a PGTimestamp.
	        final Timestamp ts = super.getTimestamp(columnIndex);
	        
            if (ts instanceof PGTimestamp)
            	str = ((PGTimestamp)ts).getPostgresqlString();
	        else
	        	str = super.getString(columnIndex); 
        }
        else if (col instanceof PGGeometryColumnMetaData) {
        	// Geometry columns become uppercase hexadecimal, two characters per byte. Null or
        	// empty bytes give null, not an empty string.
        	byte[] data = super.getBytes(columnIndex);
        	if (null != data && 0 < data.length) {
		    	char[] buf;
		    	char[] hexArray = "0123456789ABCDEF".toCharArray();
	            buf = new char[data.length * 2];
	            for (int j = 0; j < data.length; j++)
	            {
	                // Masking with 0xFF turns negative bytes into 0 to 255. Byte 0xAF is -81,
	                // masked to 175; its high nibble 10 gives 'A' and its low nibble 15 gives 'F',
	                // so {0x01, 0xAF} becomes "01AF".
	                int v = data[j] & 0xFF;
	                buf[j * 2] = hexArray[v >>> 4];
	                buf[j * 2 + 1] = hexArray[v & 0x0F];
	            }
	        
	            str = new String(buf);
        	}
        }
        else {
	        str = super.getString(columnIndex); 
        }
        
        return str;
    }
    
  /**
   * {@inheritDoc}
   */
  @Override
  public Time getTime(final int columnIndex) throws SQLException
  {
  	Time time = null;
    	
      // Mirrors getDate: a timestamp column read as a PGTimestamp is converted to a time by the
      // utility without a calendar.
      if (Types.TIMESTAMP ==
         m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getType()) {
         	
      	Timestamp ts = super.getTimestamp(columnIndex);
	        
	    if (ts instanceof PGTimestamp) {
	      time = PGDataTypeUtilities.castTimestampToTime((PGTimestamp)ts, null);
	    }
	    else
	        time = super.getTime(columnIndex);
      }
      else
        time = super.getTime(columnIndex);

      return time;
  }
    
  /**
   * {@inheritDoc}
   */
   @Override
   public Time getTime(final int columnIndex, final Calendar calendar) throws SQLException
   {
   	Time time = null;
    	
      if (Types.TIMESTAMP ==
         m_resultSetColumns.get(columnIndex - 1).getTypeMetadata().getType()) {
         	
      	Timestamp ts = super.getTimestamp(columnIndex);
	        
	    if (ts instanceof PGTimestamp) {
	      // Here the caller's calendar is passed to the conversion.
	      time = PGDataTypeUtilities.castTimestampToTime((PGTimestamp)ts, calendar);
	    }
	    else
	        time = super.getTime(columnIndex, calendar);
      }
      else
        time = super.getTime(columnIndex, calendar);

      return time;
  }
    
  /**
   * The callable statement calls this on each ref-cursor result set it builds, so that cursor
   * columns can be found by name.
   */
  @Override
  public void initializeColumnNameMap() throws SQLException {
    super.initializeColumnNameMap();
  }
}
