package com.amazon.dsi.dataengine.interfaces;

import com.amazon.support.exceptions.ErrorException;

/**
 * An SQL ARRAY value. Element indexes are 0-based.
 */
public interface IArray
{
    /**
     * Returns a result set of count elements starting at index, one row per element with the
     * columns INDEX (1-based) and VALUE, as java.sql.Array.getResultSet defines them.
     */
    IResultSet createResultSet(long index, int count);

    /**
     * Returns count elements starting at index as a Java array of the base type's class.
     */
    Object getArray(long index, int count) throws ErrorException;

    /**
     * Returns the java.sql.Types code of the elements.
     */
    int getBaseType();

    /**
     * The element type name, which goes with the java.sql.Types code from getBaseType. Element
     * index 0 is the row with INDEX 1.
     */
    String getBaseTypeName();

    /**
     * Returns the array as the server writes it, e.g. "{1,2,NULL}".
     */
    String getStringRepresentation();
}
