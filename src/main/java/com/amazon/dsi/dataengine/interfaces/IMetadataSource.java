package com.amazon.dsi.dataengine.interfaces;

import com.amazon.dsi.dataengine.utilities.DataWrapper;
import com.amazon.dsi.dataengine.utilities.MetadataSourceColumnTag;
import com.amazon.support.exceptions.ErrorException;

/**
 * A forward-only source of catalog rows whose values are asked for by column tag.
 */
public interface IMetadataSource
{
    /**
     * Releases the source and everything it holds.
     */
    void close();

    /**
     * Stops fetching; the next moveToNextRow starts over where the source allows it.
     */
    void closeCursor() throws ErrorException;

    /**
     * Puts the value of the tagged column of the current row into data, starting at offset and
     * taking at most maxSize (all of it when maxSize is not positive).
     *
     * @return True if more of the value is left past what was taken.
     */
    boolean getMetadata(MetadataSourceColumnTag columnTag, long offset, long maxSize, DataWrapper data)
        throws ErrorException;

    /**
     * Tells whether another row follows the current one, without moving to it.
     */
    boolean hasMoreRows() throws ErrorException;

    /**
     * Moves to the next row; the first call moves to the first row.
     *
     * @return False when there are no more rows.
     */
    boolean moveToNextRow() throws ErrorException;
}
