/*
 * Implements java.sql.Wrapper for objects that wrap only themselves. isWrapperFor tests the object
 * against the interface, and unwrap either casts it or turns a NOT_A_WRAPPER error into an
 * SQLException.
 */
package com.amazon.jdbc.common.utilities;

import com.amazon.exceptions.ExceptionConverter;
import com.amazon.jdbc.common.ProductInfoHandlerContext;
import com.amazon.jdbc.core.DSDriver;
import com.amazon.jdbc.exceptions.CommonJDBCMessageKey;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.SQLException;

/**
 * java.sql.Wrapper for driver objects that wrap nothing but themselves.
 */
public final class WrapperUtilities
{
    private WrapperUtilities()
    {
    }

    public static boolean isWrapperFor(Class<?> iface, Object wrapper)
    {
        // A null iface gives false here instead of a NullPointerException from isInstance.
        return null != iface && iface.isInstance(wrapper);
    }

    /**
     * @return The wrapper as iface.
     * @throws SQLException If the wrapper is not an iface.
     */
    public static <T> T unwrap(Class<T> iface, Object wrapper) throws SQLException
    {
        if (isWrapperFor(iface, wrapper))
        {
            return iface.cast(wrapper);
        }
        // With a null iface, the message gets null in place of a class name.
        ErrorException error = DSDriver.s_CommonMessages.createGeneralException(
            CommonJDBCMessageKey.NOT_A_WRAPPER, (null == iface) ? null : iface.getName(), ExceptionType.NON_TRANSIENT);
        // The message text is loaded from the default message source before the error is
        // converted.
        error.loadMessage(ProductInfoHandlerContext.getDefaultMsgSource(), null);
        throw ExceptionConverter.getInstance().toSQLException(error, null);
    }
}
