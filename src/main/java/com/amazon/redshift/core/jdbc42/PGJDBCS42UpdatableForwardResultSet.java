/*
 * Updatable forward-only result set that adds nothing to its superclass. Statements choose it when
 * updatable results are requested, and rows change through the inherited update methods.
 */
package com.amazon.redshift.core.jdbc42;

import com.amazon.dsi.dataengine.interfaces.IResultSet;
import com.amazon.jdbc.common.SStatement;
import com.amazon.jdbc.jdbc42.S42UpdatableForwardResultSet;
import com.amazon.support.ILogger;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PGJDBCS42UpdatableForwardResultSet extends S42UpdatableForwardResultSet implements ResultSet {

	public PGJDBCS42UpdatableForwardResultSet(final SStatement statement, final IResultSet resultSet,
            final ILogger logger) throws SQLException
    {
        super(statement, resultSet, logger);
    }
}
