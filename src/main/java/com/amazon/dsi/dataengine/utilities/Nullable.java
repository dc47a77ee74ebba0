package com.amazon.dsi.dataengine.utilities;

/**
 * Whether a column or parameter accepts NULL. The ordinals are the JDBC codes
 * (columnNoNulls, columnNullable, columnNullableUnknown), so the order must not change.
 */
public enum Nullable
{
    NO_NULLS,
    NULLABLE,
    /**
     * Reported by columns and parameters whose nullability was never given.
     */
    UNKNOWN
}
