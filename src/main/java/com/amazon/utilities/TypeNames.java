package com.amazon.utilities;

import java.sql.JDBCType;

public final class TypeNames
{
    private TypeNames()
    {
    }

    /**
     * @return The name of the java.sql.Types code, or the code itself when it is none of them.
     */
    public static String getTypeName(int sqlType)
    {
        try
        {
            // JDBCType.valueOf throws IllegalArgumentException for a code outside java.sql.Types.
            // For example, 12 gives "VARCHAR" and 99999 gives "99999".
            return JDBCType.valueOf(sqlType).getName();
        }
        catch (IllegalArgumentException e)
        {
            return String.valueOf(sqlType);
        }
    }
}
