/*
 * Extends ColumnMetadata so that date and timestamp columns report fixed display sizes (13 for
 * date, 35 for timestamptz, 29 for other timestamp names), while every other type keeps the size
 * the parent class computes.
 */
package com.amazon.redshift.dataengine.metadata;

import com.amazon.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.support.exceptions.ErrorException;

import java.sql.Types;

/**
 * The PGColumnMetadata class is an override of ColumnMetadata.
 * */
public class PGColumnMetadata extends ColumnMetadata
{
    public PGColumnMetadata(TypeMetadata typeMetadata) throws NullPointerException
    {
        super(typeMetadata);
    }

    /**
     * Uses fixed display sizes for date and timestamp types.
     */
    @Override
    public long getDisplaySize() throws ErrorException
    {
        switch (getTypeMetadata().getType())
        {
            case Types.DATE:
                return 13;
            case Types.TIMESTAMP:
                // Both timestamp kinds share Types.TIMESTAMP, so only the type name separates
                // them.
                if (getTypeMetadata().getTypeName().equals("timestamptz"))
                {
                    return 35;
                }
                return 29;
            default:
                return super.getDisplaySize();
        }
    }
}
