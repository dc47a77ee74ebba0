/*
 * Builds read-only column descriptions for fixed result sets: createColumn makes one column from a
 * name, a java.sql.Types code and a nullability, and createClientInfoPropertiesMetadata lists four
 * such columns in order.
 */
package com.amazon.utilities;

import com.amazon.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.dsi.dataengine.utilities.Nullable;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.dsi.dataengine.utilities.Updatable;
import com.amazon.support.exceptions.ErrorException;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the column descriptions of fixed result sets.
 */
public final class MetaDataFactory
{
    private MetaDataFactory()
    {
    }

    /**
     * @return The columns of DatabaseMetaData.getClientInfoProperties: NAME, MAX_LEN,
     *         DEFAULT_VALUE and DESCRIPTION.
     */
    public static List<ColumnMetadata> createClientInfoPropertiesMetadata() throws ErrorException
    {
        // A new list on each call, so a caller may change it without affecting the next.
        List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
        columns.add(createColumn("NAME", Types.VARCHAR, Nullable.NO_NULLS));
        columns.add(createColumn("MAX_LEN", Types.INTEGER, Nullable.NO_NULLS));
        columns.add(createColumn("DEFAULT_VALUE", Types.VARCHAR, Nullable.NULLABLE));
        columns.add(createColumn("DESCRIPTION", Types.VARCHAR, Nullable.NULLABLE));
        return columns;
    }

    public static ColumnMetadata createColumn(String name, int sqlType, Nullable nullable)
        throws ErrorException
    {
        // Type details come from the type code alone; name and label are set to the same text.
        ColumnMetadata column = new ColumnMetadata(TypeMetadata.createTypeMetadata(sqlType));
        column.setName(name);
        column.setLabel(name);
        column.setNullable(nullable);
        // Every column made here is read-only, whatever its type.
        column.setUpdatable(Updatable.READ_ONLY);
        return column;
    }
}
