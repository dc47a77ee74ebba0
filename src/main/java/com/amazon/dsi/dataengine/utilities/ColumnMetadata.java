/*
 * Describes one result column for the IColumn interface: a TypeMetadata fixed at construction,
 * plus names, nullability, updatability and case sensitivity that callers fill in through setters
 * afterwards. Column length and display size are not stored as final values but worked out on each
 * call. A length given to setColumnLength wins; otherwise the size comes from the type through
 * TypeUtilities, and the display size is then computed from that effective length.
 */
package com.amazon.dsi.dataengine.utilities;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.exceptions.NumericOverflowException;
import com.amazon.support.exceptions.ErrorException;

/**
 * The description of one result column. It is searchable and not auto-unique; until they are
 * set, it is nullable-unknown, of unknown updatability and case insensitive, and its length
 * follows its type.
 */
public class ColumnMetadata implements IColumn
{
    private final TypeMetadata m_typeMetadata;
    private String m_name;
    private String m_label;
    private String m_catalogName;
    private String m_schemaName;
    private String m_tableName;

    /**
     * Negative until set.
     */
    private long m_columnLength = -1;
    private Nullable m_nullable = Nullable.UNKNOWN;
    private Updatable m_updatable = Updatable.UNKNOWN;
    private boolean m_isCaseSensitive;

    /**
     * @throws NullPointerException If typeMetadata is null.
     */
    public ColumnMetadata(TypeMetadata typeMetadata) throws NullPointerException
    {
        // Rejecting null here lets getColumnLength and getDisplaySize pass the type to
        // TypeUtilities without their own checks.
        if (null == typeMetadata)
        {
            throw new NullPointerException("typeMetadata");
        }
        m_typeMetadata = typeMetadata;
    }

    @Override
    public String getCatalogName()
    {
        return m_catalogName;
    }

    @Override
    public long getColumnLength()
    {
        // A length of zero counts as set and is returned as is. Otherwise the type decides: for
        // example, a TIMESTAMP with scale 6 gives 19 + 7 = 26, and a VARCHAR gives its type's
        // interval precision.
        return (0 <= m_columnLength) ? m_columnLength : TypeUtilities.getColumnSize(m_typeMetadata);
    }

    @Override
    public long getDisplaySize() throws ErrorException
    {
        // Binary types double the effective length, so a 16-byte column shows 32. For integer and
        // exact numeric types the length is ignored and the precision decides.
        return TypeUtilities.getDisplaySize(m_typeMetadata, getColumnLength());
    }

    @Override
    public String getLabel()
    {
        return m_label;
    }

    @Override
    public String getName()
    {
        return m_name;
    }

    @Override
    public Nullable getNullable()
    {
        return m_nullable;
    }

    @Override
    public String getSchemaName()
    {
        return m_schemaName;
    }

    @Override
    public Searchable getSearchable()
    {
        return Searchable.SEARCHABLE;
    }

    @Override
    public String getTableName()
    {
        return m_tableName;
    }

    @Override
    public TypeMetadata getTypeMetadata()
    {
        return m_typeMetadata;
    }

    @Override
    public Updatable getUpdatable()
    {
        return m_updatable;
    }

    @Override
    public boolean isAutoUnique()
    {
        return false;
    }

    @Override
    public boolean isCaseSensitive()
    {
        return m_isCaseSensitive;
    }

    @Override
    public boolean isDefinitelyWritable()
    {
        // Only WRITE counts, so a new column, which starts as UNKNOWN, reports false.
        return Updatable.WRITE == m_updatable;
    }

    @Override
    public boolean isUnnamed()
    {
        // Null and empty names are treated alike. A label set with setLabel does not make the
        // column named.
        return null == m_name || m_name.isEmpty();
    }

    public void setCaseSensitive(boolean isCaseSensitive)
    {
        m_isCaseSensitive = isCaseSensitive;
    }

    public void setCatalogName(String catalogName)
    {
        m_catalogName = catalogName;
    }

    /**
     * @throws NumericOverflowException If the length does not fit a JDBC precision (an int).
     */
    public void setColumnLength(long columnLength) throws NumericOverflowException
    {
        // Only the upper bound is checked. A negative length passes and makes getColumnLength fall
        // back to the type's size again.
        if (Integer.MAX_VALUE < columnLength)
        {
            throw new NumericOverflowException();
        }
        m_columnLength = columnLength;
    }

    public void setLabel(String label)
    {
        m_label = label;
    }

    public void setName(String name)
    {
        m_name = name;
    }

    public void setNullable(Nullable nullable)
    {
        m_nullable = nullable;
    }

    public void setSchemaName(String schemaName)
    {
        m_schemaName = schemaName;
    }

    public void setTableName(String tableName)
    {
        m_tableName = tableName;
    }

    public void setUpdatable(Updatable updatable)
    {
        m_updatable = updatable;
    }
}
