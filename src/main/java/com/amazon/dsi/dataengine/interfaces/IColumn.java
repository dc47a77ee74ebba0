package com.amazon.dsi.dataengine.interfaces;

import com.amazon.dsi.dataengine.utilities.Nullable;
import com.amazon.dsi.dataengine.utilities.Searchable;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.dataengine.utilities.Updatable;
import com.amazon.support.exceptions.ErrorException;

/**
 * Describes one column of a result set.
 */
public interface IColumn
{
    String getCatalogName();

    /**
     * Returns the length in characters for character types, in bytes for binary types, and the
     * precision for other types.
     */
    long getColumnLength();

    /**
     * Returns the maximum number of characters needed to show a value of the column.
     */
    long getDisplaySize() throws ErrorException;

    /**
     * The title to show for the column, which can differ from getName.
     */
    String getLabel();

    String getName();

    Nullable getNullable();

    String getSchemaName();

    Searchable getSearchable();

    String getTableName();

    TypeMetadata getTypeMetadata();

    Updatable getUpdatable();

    boolean isAutoUnique();

    /**
     * Tells whether comparisons on the column's values are case-sensitive.
     */
    boolean isCaseSensitive();

    /**
     * True when a write to the column is sure to succeed.
     */
    boolean isDefinitelyWritable();

    boolean isUnnamed();
}
