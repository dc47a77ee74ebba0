package com.amazon.redshift.dataengine.metadata;

import com.amazon.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.dataengine.PGResultSet;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ColumnsIsNullResultSet class builds the list of columns that can be
 * null, keyed by table oid. The content of the map is then used to see if the
 * column can be created with nullability set to true. Besides building this
 * map the class also gives access to the output of pg_attributes.
 */

public class ColumnsIsNullResultSet extends PGResultSet
{
    Map<String, List<String>> m_nullableColumnsByTable;

    /**
     * The constructor reads every row at once, so by the time it returns the map is complete and
     * the result set has already been closed.
     */
    public ColumnsIsNullResultSet(PGMessagingContext context, ILogger log) throws ErrorException
    {
        super(context, log);
        buildIsNullableMap();
    }
    
    @Override
    public ArrayList<ColumnMetadata> getSelectColumns() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(m_log);
        return getSelectColumns(false);
    }

    public boolean isNullable(String tableOid, String columnNumber) throws ErrorException
    {
        boolean foundColumn = false;

        // A table oid that has no entry returns false here, and so does a column missing from its
        // table's list. Use isTableOidKnown to tell an unknown table apart from a known table with
        // no nullable columns.
        List<String> columnsForTable = this.m_nullableColumnsByTable.get(tableOid);

        if(null != columnsForTable)
        {
            for(String nullableColumn : columnsForTable)
            {
                // Both values are compared as strings, so columnNumber must be formatted the same
                // way the map stores it, for example "3" and not "03".
                if(nullableColumn.equals(columnNumber))
                {
                    foundColumn = true;
                    break;
                }
            }
        }

        return foundColumn;
    }

    public boolean isTableOidKnown(String tableOid)
    {
        return this.m_nullableColumnsByTable.containsKey(tableOid);
    }


    /**
     * Builds the null column map.
     */
    private void buildIsNullableMap() throws ErrorException
    {
        // This guard makes the build run only once; a second call would find the cursor already
        // consumed and closed.
        if(null == m_nullableColumnsByTable)
        {
            m_nullableColumnsByTable = new HashMap<>();

            try
            {
                while(moveToNextRow())
                {
                    DataWrapper isNotNull = new DataWrapper();
                    // Column 2 holds the not-null flag as text; rows where it is anything other
                    // than exactly "false" are skipped, so only nullable columns are recorded.
                    super.getData(2, 0, 0, isNotNull);

                    try
                    {
                        //If not null is set to false it means null is allowed.
                        if("false".equals(isNotNull.getVarChar()))
                        {
                            DataWrapper tableOid = new DataWrapper();
                            DataWrapper columnNumber = new DataWrapper();

                            super.getData(0, 0, 0, tableOid);
                            super.getData(1, 0, 0, columnNumber);

                            // Column 0 is read as a big integer and column 1 as a small integer,
                            // and both are stored as decimal strings, for example oid 16384 with
                            // column 2 becomes key "16384" with entry "2".
                            String tableOidString = tableOid.getBigInt().toString();

                            List<String> columnNumbers = m_nullableColumnsByTable.get(tableOidString);
                            //If there is nothing currently in the map for
                            //this table then add it.
                            if(null == columnNumbers)
                            {
                                List<String> newColumnNumbers = new ArrayList<String>();

                                newColumnNumbers.add(columnNumber.getSmallInt().toString());

                                this.m_nullableColumnsByTable.put(tableOidString, newColumnNumbers);
                            }
                            else
                            {
                                columnNumbers.add(columnNumber.getSmallInt().toString());
                            }
                        }
                    }
                    catch(IncorrectTypeException e)
                    {
                        //This is not expected
                        LogUtilities.logError("In the table pg_catalog.pg_attribute", m_log);
                        LogUtilities.logError(e, m_log);
                    }

                }
            }
            catch(ErrorException e)
            {
                LogUtilities.logError("There was a problem building the null column map", m_log);
                LogUtilities.logError(e, m_log);

                // The exception is rethrown after logging, so the constructor fails rather than
                // returning a partial map.
                throw e;
            }
            finally
            {
                // The result set is closed whether or not the build succeeds, which means getData
                // can no longer be used after construction.
                this.close();
            }
        }
    }
}
