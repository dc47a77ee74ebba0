/*
 * Extends the DSI parameter metadata with the PGMessagingContext passed at construction, so code
 * that holds only the metadata can reach the context through getContext. Each of the three
 * constructors forwards its other arguments to the matching ParameterMetadata constructor and then
 * stores the context.
 */
package com.amazon.redshift.dataengine.metadata;

import com.amazon.dsi.dataengine.utilities.Nullable;
import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.dsi.dataengine.utilities.ParameterType;
import com.amazon.dsi.dataengine.utilities.TypeMetadata;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.support.exceptions.ErrorException;

public class PGParameterMetadata extends ParameterMetadata {
	
    /**
     * Assigned once by whichever constructor ran and exposed both to subclasses and through
     * getContext; it holds whatever was passed, null included.
     */
    protected PGMessagingContext m_context;

    public PGParameterMetadata(int in_index, ParameterType in_type,
            int in_maxSize, PGMessagingContext in_context)
            throws ErrorException {
        super(in_index, in_type, in_maxSize);
        m_context = in_context;
    }

    public PGParameterMetadata(int in_index, ParameterType in_type,
            int in_maxSize, boolean in_isInput,
            PGMessagingContext in_context)
            throws ErrorException {
        super(in_index, in_type, in_maxSize, in_isInput);
        m_context = in_context;
    }

    /**
     * Unlike the other two constructors, this one takes the size as a long and the type metadata,
     * name and nullability explicitly, and declares no checked exception.
     */
    public PGParameterMetadata(int in_index, ParameterType in_type,
            TypeMetadata in_metadata,
            long in_maxSize, String in_name, boolean in_isInput,
            Nullable in_nullable,
            PGMessagingContext in_context) {
        super(in_index, in_type, in_metadata,
                in_maxSize, in_name, in_isInput, in_nullable);
        m_context = in_context;
    }

    public PGMessagingContext getContext() {
        return m_context;
    }
}
