package com.amazon.jdbc.jdbc41;

import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.jdbc.common.SParameterMetaData;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;

import java.util.ArrayList;

/**
 * JDBC 4.1 ParameterMetadata implementation of the
 * java.sql.ParameterMetaData interface.
 */
public class S41ParameterMetaData extends SParameterMetaData {
    /**
     * Constructs and initializes this object.
     *
     * @param innerParameterMetadata
     *        The underlying ParameterMetadata.
     * @param logger
     *        Logger interface to use.
     */
    public S41ParameterMetaData(ArrayList<ParameterMetadata> innerParameterMetadata,
                                ILogger logger, IWarningListener warningListener) {
        // Only forwards to SParameterMetaData; the metadata list is passed on as given.
        super(innerParameterMetadata, logger, warningListener);
    }
}
