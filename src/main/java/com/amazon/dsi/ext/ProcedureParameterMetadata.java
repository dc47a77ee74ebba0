package com.amazon.dsi.ext;

import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.support.exceptions.ErrorException;

/**
 * Stores metadata for a procedure parameter.
 */
public final class ProcedureParameterMetadata extends ParameterMetadata
{
    /**
     * Does the stored procedure have a default value for this parameter?
     */
    private boolean m_hasDefaultValue;

    /**
     * Creates a parameter metadata object.
     *
     * @param paramIndex Index of parameter.
     * @param paramType Parameter type.
     * @param paramLength Maximum length of a parameter of character type. Set to 0 for
     *                      non-character parameters.
     * @param hasDefaultValue Does the stored procedure have a default value for this parameter?
     * @throws ErrorException
     */
    public ProcedureParameterMetadata(
        int paramIndex,
        ParameterType paramType,
        int paramLength,
        boolean hasDefaultValue)
        throws ErrorException
    {
        // The base constructor may throw ErrorException, so the default flag is only set after it
        // succeeds.
        super(paramIndex, paramType, paramLength);
        m_hasDefaultValue = hasDefaultValue;
    }

    /**
     * Creates a parameter metadata object.
     *
     * @param paramIndex Index of parameter.
     * @param paramType Parameter type.
     * @param paramLength Maximum length of a parameter of character type. Set to 0 for
     *                      non-character parameters.
     * @param hasDefaultValue Does the stored procedure have a default value for this parameter?
     * @param isNullable Can the parameter be set to null?
     * @throws ErrorException
     */
    public ProcedureParameterMetadata(
        int paramIndex,
        ParameterType paramType,
        int paramLength,
        boolean hasDefaultValue,
        boolean isNullable)
        throws ErrorException
    {
        // Same as the other constructor, but it also passes whether the parameter may be null.
        super(paramIndex, paramType, paramLength, isNullable);
        m_hasDefaultValue = hasDefaultValue;
    }

    /**
     * Determines whether or not the stored procedure defines a default value for this parameter.
     *
     * @return true if the stored procedure defines a default value for this parameter,
     *         false otherwise.
     */
    public boolean hasDefaultValue()
    {
        return m_hasDefaultValue;
    }
}
