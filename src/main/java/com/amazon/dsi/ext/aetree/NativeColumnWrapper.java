package com.amazon.dsi.ext.aetree;

import com.amazon.dsi.CppClassWrapper;
import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.utilities.Nullable;
import com.amazon.dsi.dataengine.utilities.Searchable;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.dsi.dataengine.utilities.Updatable;
import com.amazon.support.exceptions.ErrorException;

import java.security.InvalidParameterException;

/** A wrapper class that implements the IColumn methods by forwarding to a native Pantheon column.
 */
final public class NativeColumnWrapper extends CppClassWrapper implements IColumn 
{
    /** See {@link IColumn#getCatalogName()}. */
    private static final native String getCatalogName(long objRef);
    
    /** See {@link com.amazon.dsi.CppClassWrapper} */
    public static void init() {}

    /** See {@link IColumn#getColumnLength()}. */
    private static final native long getColumnSize(long objRef);

    /** See {@link IColumn#getDisplaySize()}. */
    @Override
    public long getDisplaySize() throws ErrorException
    {
        // Goes through the cached type metadata, so only the column length costs a native call
        // here.
        return TypeUtilities.getDisplaySize(
            getTypeMetadata(), getColumnLength());
    }

    /** See {@link IColumn#getLabel()}. */
    private static final native String getLabel(long objRef);

    /** See {@link IColumn#getName()}. */
    private static final native String getName(long objRef); 

    /** See {@link IColumn#getNullable()}. */
    private static final native int getNullable(long objRef);

    /** See {@link IColumn#getSchemaName()}. */
    private static final native String getSchemaName(long objRef); 

    /** See {@link IColumn#getSearchable()}. */
    private static final native int getSearchable(long objRef);

    /** See {@link IColumn#getTableName()}. */
    private static final native String getTableName(long objRef);

    /** See {@link IColumn#getTypeMetadata()}. */
    private static final native TypeMetadata getTypeMetadata(long objRef);

    /** See {@link IColumn#getUpdatable()}. */
    private static final native int getUpdatable(long objRef);

    /** See {@link IColumn#isAutoUnique()}. */
    private static final native boolean isAutoUnique(long objRef);

    /** See {@link IColumn#isCaseSensitive()}. */
    private static final native boolean isCaseSensitive(long objRef);
    
    /** See {@link IColumn#isUnnamed()}. */
    private static final native boolean isUnnamed(long objRef);
 
    /** The cached value of getTypeMetadata*/
    private TypeMetadata m_typeMetadata = null;

    /** See {@link com.amazon.dsi.CppClassWrapper#CppClassWrapper(long)} */
    public NativeColumnWrapper(long objRef)
    {
        // Nothing is fetched eagerly; every getter except getTypeMetadata calls native code on
        // each use.
        super(objRef);
    }
    
    /** See {@link IColumn#getCatalogName()}. */
    @Override
    public String getCatalogName() { return getCatalogName(getObjRef()); }

    /** See {@link IColumn#getColumnLength()}. */
    @Override
    public long getColumnLength() { return getColumnSize(getObjRef()); }

    /** See {@link IColumn#getLabel()}. */
    @Override
    public String getLabel() { return getLabel(getObjRef()); }

    /** See {@link IColumn#getName()}. */
    @Override
    public String getName() { return getName(getObjRef()); } 

    /** See {@link IColumn#getNullable()}. */
    @Override
    public Nullable getNullable() 
    { 
        // The native code uses 0, 1 and 2; any other value throws, so a new native state needs a
        // case here.
        switch(getNullable(getObjRef()))
        {
            case 0 : return Nullable.NO_NULLS;
            case 1 : return Nullable.NULLABLE;
            case 2 : return Nullable.UNKNOWN;
            default : throw new InvalidParameterException();
        }
    }

    /** See {@link IColumn#getSchemaName()}. */
    @Override
    public String getSchemaName() { return getSchemaName(getObjRef()); } 

    /** See {@link IColumn#getSearchable()}. */
    @Override
    public Searchable getSearchable() 
    { 
        // The native codes run 0 to 3 in this order, and an unknown code throws.
        switch(getSearchable(getObjRef()))
        {
            case 0 : return Searchable.PREDICATE_NONE;
            case 1 : return Searchable.PREDICATE_CHAR;
            case 2 : return Searchable.PREDICATE_BASIC;
            case 3 : return Searchable.SEARCHABLE;
            default : throw new InvalidParameterException();
        }
    }

    /** See {@link IColumn#getTableName()}. */
    @Override
    public String getTableName() { return getTableName(getObjRef()); }

    /** See {@link IColumn#getTypeMetadata()}. */
    @Override
    public TypeMetadata getTypeMetadata() 
    {
        // The metadata is fetched once and reused; the cache is unsynchronized, so concurrent
        // first calls may each fetch.
        if(null == m_typeMetadata) 
        { 
            m_typeMetadata = getTypeMetadata(getObjRef()); 
            // The native lookup is expected never to return null, since a null would be refetched
            // on every call.
            assert null != m_typeMetadata;
        }
        return m_typeMetadata;
    }

    /** See {@link IColumn#getUpdatable()}. */
    @Override
    public Updatable getUpdatable() 
    { 
        // Native codes 0, 1 and 2 map in this order; anything else throws
        // InvalidParameterException.
        switch(getUpdatable(getObjRef()))
        {
            case 0 : return Updatable.READ_ONLY;
            case 1 : return Updatable.WRITE;
            case 2 : return Updatable.UNKNOWN;
            default : throw new InvalidParameterException();
        }
    }

    /** See {@link IColumn#isAutoUnique()}. */
    @Override
    public boolean isAutoUnique() { return isAutoUnique(getObjRef()); }

    /** See {@link IColumn#isCaseSensitive()}. */
    @Override
    public boolean isCaseSensitive() { return isCaseSensitive(getObjRef()); }

    /** See {@link IColumn#isDefinitelyWritable()}. */
    @Override
    public boolean isDefinitelyWritable() { return Updatable.WRITE == getUpdatable(); }

    /** See {@link IColumn#isUnnamed()}. */
    @Override
    public boolean isUnnamed() { return isUnnamed(getObjRef()); }
}
