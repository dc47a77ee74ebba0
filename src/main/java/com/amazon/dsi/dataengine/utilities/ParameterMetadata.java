package com.amazon.dsi.dataengine.utilities;

import com.amazon.support.exceptions.ErrorException;

/**
 * The description of one parameter of a prepared statement.
 */
public class ParameterMetadata
{
    /**
     * 1-based, as JDBC numbers parameters.
     */
    private final int m_parameterNumber;
    private final ParameterType m_parameterType;
    private final TypeMetadata m_typeMetadata;

    /**
     * Negative while unknown.
     */
    private long m_columnLength;
    private String m_name;
    private final boolean m_isCaseSensitive;
    private final Nullable m_nullable;

    /**
     * A parameter of the given java.sql.Types type with default metadata, nullable-unknown.
     *
     * @param parameterNumber The 1-based position of the parameter.
     */
    public ParameterMetadata(int parameterNumber, ParameterType parameterType, int sqlType)
        throws ErrorException
    {
        // -1 marks the length unknown, so getColumnLength follows the type. The name is null and
        // comparisons are case insensitive. An unknown type code throws ErrorException.
        this(parameterNumber, parameterType, TypeMetadata.createTypeMetadata(sqlType), -1, null, false,
            Nullable.UNKNOWN);
    }

    public ParameterMetadata(int parameterNumber, ParameterType parameterType, int sqlType, boolean isNullable)
        throws ErrorException
    {
        // Nullability here is only NULLABLE or NO_NULLS, never UNKNOWN.
        this(parameterNumber, parameterType, TypeMetadata.createTypeMetadata(sqlType), -1, null, false,
            isNullable ? Nullable.NULLABLE : Nullable.NO_NULLS);
    }

    /**
     * @param columnLength The length of a character or binary parameter, negative if unknown.
     * @param name The parameter's name, or null.
     */
    public ParameterMetadata(
        int parameterNumber,
        ParameterType parameterType,
        TypeMetadata typeMetadata,
        long columnLength,
        String name,
        boolean isCaseSensitive,
        Nullable nullable)
    {
        m_parameterNumber = parameterNumber;
        m_parameterType = parameterType;
        m_typeMetadata = typeMetadata;
        m_columnLength = columnLength;
        m_name = name;
        m_isCaseSensitive = isCaseSensitive;
        m_nullable = nullable;
    }

    /**
     * Returns the length set, or else the size the type gives.
     */
    public long getColumnLength()
    {
        // E.g. a default VARCHAR gives 1, a default DECIMAL 38, a default TIMESTAMP 26.
        return (0 <= m_columnLength) ? m_columnLength : TypeUtilities.getColumnSize(m_typeMetadata);
    }

    public String getName()
    {
        return m_name;
    }

    public Nullable getNullable()
    {
        return m_nullable;
    }

    /**
     * Returns the 1-based position of the parameter.
     */
    public int getParameterNumber()
    {
        return m_parameterNumber;
    }

    public ParameterType getParameterType()
    {
        return m_parameterType;
    }

    public TypeMetadata getTypeMetadata()
    {
        return m_typeMetadata;
    }

    public boolean isCaseSensitive()
    {
        return m_isCaseSensitive;
    }

    public void setColumnLength(long columnLength)
    {
        // No bound is checked; a negative value makes the length follow the type again.
        m_columnLength = columnLength;
    }

    public void setName(String name)
    {
        m_name = name;
    }
}
