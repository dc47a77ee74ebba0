/*
 * Exposes a statement's parameter descriptions through the JDBC 4.2 interface by handing the
 * parameter list, logger and warning listener straight to SParameterMetaData, which does all the
 * work.
 */
package com.amazon.jdbc.jdbc42;

import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.jdbc.common.SParameterMetaData;
import com.amazon.support.ILogger;
import com.amazon.support.IWarningListener;

import java.util.ArrayList;

/**
 * JDBC 4.2 java.sql.ParameterMetaData; it adds nothing to the JDBC 4.1 behaviour.
 */
public class S42ParameterMetaData extends SParameterMetaData
{
    public S42ParameterMetaData(
        ArrayList<ParameterMetadata> parameters, ILogger logger, IWarningListener warningListener)
    {
        super(parameters, logger, warningListener);
    }
}
