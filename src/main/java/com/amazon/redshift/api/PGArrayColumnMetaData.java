/*
 * Describes an ARRAY column by wrapping the metadata of its element column. The superclass gets
 * fixed ARRAY type information, while the element's type code and full metadata are kept for
 * callers.
 */
package com.amazon.redshift.api;

import com.amazon.dsi.dataengine.interfaces.IColumn;
import com.amazon.dsi.dataengine.utilities.ColumnMetadata;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.support.exceptions.ErrorException;

import java.sql.Types;

/**
 * ARRAY column meta data related
 */
public class PGArrayColumnMetaData extends ColumnMetadata
{
    /**
     * The base type of this Array.
     */
    private int m_baseType;
    
    /**
     * Internal column metadata
     */
    private IColumn m_baseColumnMetadata = null;

    public PGArrayColumnMetaData(IColumn metadata) throws ErrorException
    {
        // Precision and scale are zero because they describe the array as a whole, not its
        // elements.
        super(new TypeMetadata(
            (short)Types.ARRAY,
            "ARRAY",
            (short)0,   //Precision
            (short)0,   //Scale
            0,
            false));
        
        // The base type is read once here; a null metadata argument throws NullPointerException
        // before any field is set.
        m_baseType = metadata.getTypeMetadata().getType();
        m_baseColumnMetadata = metadata;
    }
    
    public int getBaseType()
    {
        return m_baseType;
    }
    
    public IColumn getBaseColumnMetadata()
    {
        return m_baseColumnMetadata;
    }
}
