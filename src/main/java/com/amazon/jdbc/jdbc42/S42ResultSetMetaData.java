package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.jdbc.jdbc41.S41ResultSetMetaData;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;

import java.util.List;

/**
 * <P>
 * JDBC 4.2 result set meta data object. Extends com.amazon.jdbc.jdbc41.S41ResultSetMetaData
 * </P>
 */
public class S42ResultSetMetaData extends S41ResultSetMetaData
{
    /**
     * Constructor for S42ResultSetMetaData.
     */
    public S42ResultSetMetaData(
        List<? extends IColumn> in_columns, ILogger in_logger, IWarningListener in_warningListener)
    {
        // Adds nothing over the JDBC 4.1 metadata. The column list, logger and warning listener
        // pass straight through.
        super(in_columns, in_logger, in_warningListener);
    }
}
