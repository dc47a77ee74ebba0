package com.amazon.jdbc.jdbc42.utilities;

import java.sql.SQLType;

/**
 * The SQL types of the data engine that java.sql.JDBCType does not name: the intervals, the wide
 * character types and GUID, with their type codes.
 */
public enum CustomSqlTypes implements SQLType
{
    WCHAR(-8),
    WLONGVARCHAR(-10),
    GUID(-11),
    INTERVAL_YEAR(101),
    INTERVAL_MONTH(102),
    INTERVAL_DAY(103),
    INTERVAL_HOUR(104),
    INTERVAL_MINUTE(105),
    INTERVAL_SECOND(106),
    INTERVAL_YEAR_TO_MONTH(107),
    INTERVAL_DAY_TO_HOUR(108),
    INTERVAL_DAY_TO_MINUTE(109),
    INTERVAL_DAY_TO_SECOND(110),
    INTERVAL_HOUR_TO_MINUTE(111),
    INTERVAL_HOUR_TO_SECOND(112),
    INTERVAL_MINUTE_TO_SECOND(113);

    /**
     * This is the code getVendorTypeNumber reports. Callers match on these numbers, so changing
     * one changes which type they map to.
     */
    private final int m_type;

    CustomSqlTypes(int type)
    {
        m_type = type;
    }

    @Override
    public String getName()
    {
        return name();
    }

    @Override
    public String getVendor()
    {
        // The same vendor string for every constant: the name of this enum's package.
        return CustomSqlTypes.class.getPackage().getName();
    }

    @Override
    public Integer getVendorTypeNumber()
    {
        return m_type;
    }
}
