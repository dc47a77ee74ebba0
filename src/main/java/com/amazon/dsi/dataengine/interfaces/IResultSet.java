package com.amazon.dsi.dataengine.interfaces;

import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.support.exceptions.ErrorException;

import java.util.ArrayList;

/**
 * A forward-only result set: rows are read one at a time, columns by 0-based number.
 */
public interface IResultSet
{
    /**
     * Releases the result set and everything it holds.
     */
    void close();

    /**
     * Stops fetching rows; the result set stays open.
     */
    void closeCursor() throws ErrorException;

    /**
     * Puts the value of the column of the current row into data, starting at offset and taking at
     * most maxSize (all of it when maxSize is not positive).
     *
     * @return True if more of the value is left past what was taken.
     */
    boolean getData(int column, long offset, long maxSize, DataWrapper data) throws ErrorException;

    /**
     * Reports what setDataNeeded last set for the column.
     */
    boolean getDataNeeded(int column);

    /**
     * The number of rows fetched from the source at a time, as setFetchSize sets it.
     */
    int getFetchSize() throws ErrorException;

    /**
     * Returns the number of rows, or -1 when it is not known.
     */
    long getRowCount() throws ErrorException;

    /**
     * Describes the columns; entry 0 is column 0 of getData.
     */
    ArrayList<? extends IColumn> getSelectColumns() throws ErrorException;

    /**
     * Only meaningful when supportsHasMoreRows returns true.
     */
    boolean hasMoreRows() throws ErrorException;

    /**
     * Moves to the next row; the first call moves to the first row.
     *
     * @return False when there are no more rows.
     */
    boolean moveToNextRow() throws ErrorException;

    /**
     * Tells whether the current row was deleted.
     */
    boolean rowDeleted();

    boolean rowInserted();

    boolean rowUpdated();

    /**
     * Tells whether the column's data will be asked for, so unneeded columns may be skipped.
     */
    void setDataNeeded(int column, boolean dataNeeded);

    /**
     * Sets the number of rows to fetch from the source at a time.
     */
    void setFetchSize(int numRows) throws ErrorException;

    /**
     * Check this before calling hasMoreRows; when it is false, only moveToNextRow tells whether
     * rows remain.
     */
    boolean supportsHasMoreRows();
}
