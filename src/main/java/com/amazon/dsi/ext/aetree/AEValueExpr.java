/*
 * Abstract base for value-expression nodes that also answers column-metadata queries. The
 * constructor builds a NativeColumnWrapper over the same native reference as the node. Almost
 * every IColumn method forwards to that wrapper. getDisplaySize is the one computed here, from the
 * wrapper's type metadata and column length. The wrapper fetches type metadata natively once and
 * caches it, so repeated metadata calls on one node reuse the first result.
 */
package com.amazon.dsi.ext.aetree;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.utilities.Nullable;
import com.amazon.dsi.dataengine.utilities.Searchable;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.dataengine.utilities.TypeUtilities;
import com.amazon.dsi.dataengine.utilities.Updatable;
import com.amazon.support.exceptions.ErrorException;

/** Represents a value expression (analagous to a C++ ValueObject).  Has all the capabilities
 * of an IColumn. */
public abstract class AEValueExpr extends AEExpr implements IColumn 
{
    /** Wrapper class to implement IColumn methods. */
    private NativeColumnWrapper m_colWrapper = null;
    
    /** See {@link AEExpr#AEExpr(long, AENodeType)} */
    public AEValueExpr(long objRef, AENodeType queryNodeType)
    {
        // Java requires the superclass constructor to run first; the wrapper then gets the same
        // objRef, so tree navigation and column queries refer to one native node.
        super(objRef, queryNodeType);
        // The wrapper is built once per node, so its cached type metadata lasts as long as this
        // node does.
        m_colWrapper = new NativeColumnWrapper(objRef);
    }

    /** {@inheritDoc} */
    @Override
    public String getCatalogName() { return m_colWrapper.getCatalogName(); }

    /** {@inheritDoc} */
    @Override
    public long getColumnLength() { return m_colWrapper.getColumnLength(); }

    /** {@inheritDoc} */
    @Override
    public long getDisplaySize() throws ErrorException
    {
        // Uses getTypeMetadata, which reaches the wrapper's cache, so only the first call goes to
        // native code; errors from TypeUtilities propagate as ErrorException.
        return TypeUtilities.getDisplaySize(getTypeMetadata(), getColumnLength());
    }

    /** {@inheritDoc} */
    @Override
    public String getLabel() { return m_colWrapper.getLabel(); }

    /** {@inheritDoc} */
    @Override
    public String getName() { return m_colWrapper.getName(); }

    /** {@inheritDoc} */
    @Override
    public Nullable getNullable() { return m_colWrapper.getNullable(); }

    /** {@inheritDoc} */
    @Override
    public String getSchemaName() { return m_colWrapper.getSchemaName(); }

    /** {@inheritDoc} */
    @Override
    public Searchable getSearchable() { return m_colWrapper.getSearchable(); }

    /** {@inheritDoc} */
    @Override
    public String getTableName() { return m_colWrapper.getTableName(); }

    /** {@inheritDoc} */
    @Override
    public TypeMetadata getTypeMetadata() { return m_colWrapper.getTypeMetadata(); }

    /** {@inheritDoc} */
    @Override
    public Updatable getUpdatable() { return m_colWrapper.getUpdatable(); }

    /** {@inheritDoc} */
    @Override
    public boolean isAutoUnique() { return m_colWrapper.isAutoUnique(); }

    /** {@inheritDoc} */
    @Override
    public boolean isCaseSensitive() { return m_colWrapper.isCaseSensitive(); }

    /** {@inheritDoc} */
    @Override
    public boolean isDefinitelyWritable() { return m_colWrapper.isDefinitelyWritable(); }

    /** {@inheritDoc} */
    @Override
    public boolean isUnnamed() { return m_colWrapper.isUnnamed(); }
}
