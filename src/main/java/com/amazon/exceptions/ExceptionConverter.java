/*
 * Converts the driver's errors into java.sql.SQLException subclasses through one shared instance.
 * The toSQLException overloads gather a message, SQLSTATE and vendor code from an ErrorException
 * and its message source and locale, from a JDBCMessageKey with arguments, or from plain values,
 * and each conversion ends in create, which picks the subclass. create checks the exception type
 * first, then a few exact SQLSTATEs, then the two-character state class, and falls back to
 * SQLNonTransientException or plain SQLException. A null listener leaves both message source and
 * locale null.
 */
package com.amazon.exceptions;

import com.amazon.dsi.exceptions.InputOutputException;
import com.amazon.dsi.exceptions.InvalidArgumentException;
import com.amazon.support.ILogger;
import com.amazon.support.IMessageSource;
import com.amazon.support.IWarningListener;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.sql.SQLClientInfoException;
import java.sql.SQLDataException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.sql.SQLNonTransientConnectionException;
import java.sql.SQLNonTransientException;
import java.sql.SQLSyntaxErrorException;
import java.sql.SQLTimeoutException;
import java.sql.SQLTransactionRollbackException;
import java.sql.SQLTransientConnectionException;
import java.util.Collections;
import java.util.Locale;

/**
 * Turns the driver's errors into java.sql.SQLExceptions. The exception type picks the subclass
 * when it names one, else the class of the SQLSTATE does. Messages are loaded from the message
 * source of the warning listener given.
 */
public class ExceptionConverter
{
    /** Component id the messages of JDBCMessageKey are registered under. */
    public static final int COMPONENT_ID = 1;

    private static final ExceptionConverter s_instance = new ExceptionConverter();

    public static ExceptionConverter getInstance()
    {
        return s_instance;
    }

    /**
     * Converts and logs the exception as an error.
     */
    public SQLException toSQLException(Exception e, IWarningListener listener, ILogger log)
    {
        // Logging comes before the conversion, so an SQLException that is passed through unchanged
        // is still logged.
        LogUtilities.logError(e, log);
        return toSQLException(e, listener);
    }

    /**
     * @return An SQLException as it is; else the exception converted, with it as the cause.
     */
    public SQLException toSQLException(Exception e, IWarningListener listener)
    {
        // Returned as it is, not wrapped, so an exception that was already converted does not gain
        // a second layer.
        if (e instanceof SQLException)
        {
            return (SQLException) e;
        }
        IMessageSource source = (null == listener) ? null : listener.getMessageSource();
        Locale locale = (null == listener) ? null : listener.getLocale();
        if (e instanceof ErrorException)
        {
            ErrorException error = (ErrorException) e;
            // The error is passed as its own cause, so its stack trace stays reachable from the
            // SQLException.
            return convert(error, error.getExceptionType(), source, locale, error);
        }
        // Stays 0 for any exception that is neither of the two kinds below.
        int code = 0;
        // These two load their localized message before their code is read, so the getMessage call
        // below returns the loaded text.
        if (e instanceof InvalidArgumentException)
        {
            ((InvalidArgumentException) e).loadMessage(source, locale);
            code = ((InvalidArgumentException) e).getErrorCode();
        }
        else if (e instanceof InputOutputException)
        {
            ((InputOutputException) e).loadMessage(source, locale);
            code = ((InputOutputException) e).getErrorCode();
        }
        // A null message falls back to toString, so a NullPointerException without a message reads
        // "java.lang.NullPointerException".
        String message = (null == e.getMessage()) ? e.toString() : e.getMessage();
        // With the DEFAULT type, create chooses the subclass by the general error state alone.
        SQLException result = create(
            ExceptionType.DEFAULT, message, DiagState.DIAG_GENERAL_ERROR.getSqlState(), code);
        result.initCause(e);
        return result;
    }

    /**
     * @return The exception of the key's message, formatted with the arguments' string forms.
     */
    public SQLException toSQLException(
        JDBCMessageKey key, IWarningListener listener, ExceptionType type, Object... args)
    {
        String[] strings = new String[args.length];
        for (int i = 0; i < args.length; i++)
        {
            // String.valueOf turns a null argument into "null" instead of failing.
            strings[i] = String.valueOf(args[i]);
        }
        // The key's own state wins over the type's: CONNECTION_CLOSED reports DIAG_CONN_NOT_OPEN
        // whatever type is given.
        DiagState state = (null == key.getDiagState()) ? type.getDiagState() : key.getDiagState();
        return convert(
            new ErrorException(state, COMPONENT_ID, key.name(), strings),
            type,
            (null == listener) ? null : listener.getMessageSource(),
            (null == listener) ? null : listener.getLocale(),
            null);
    }

    /**
     * @return The exception of a message already formatted.
     */
    public SQLException toSQLException(
        String sqlState, String message, int vendorCode, ExceptionType type)
    {
        return create(type, message, sqlState, vendorCode);
    }

    private static SQLException convert(
        ErrorException error,
        ExceptionType type,
        IMessageSource source,
        Locale locale,
        Throwable cause)
    {
        // The vendor code comes from the error's component and message, looked up in the given
        // source and locale.
        int code = error.getNativeErrorCode(locale, source);
        SQLException result = create(type, error.getMessage(), error.getSqlState(), code);
        // The cause is null for errors built from a message key, since there is no earlier
        // exception to keep.
        if (null != cause)
        {
            result.initCause(cause);
        }
        return result;
    }

    private static SQLException create(ExceptionType type, String message, String state, int code)
    {
        // A type that names a subclass overrides any SQLSTATE, so a DATA error with state "42000"
        // still becomes SQLDataException.
        switch (type)
        {
            case FEATURE_NOT_IMPLEMENTED:
                return new SQLFeatureNotSupportedException(message, state, code);
            case DATA:
                return new SQLDataException(message, state, code);
            case TIME_OUT:
                return new SQLTimeoutException(message, state, code);
            case CLIENT_INFO:
                // SQLClientInfoException also takes a map of the failed properties; an empty map
                // is passed.
                return new SQLClientInfoException(message, state, code, Collections.emptyMap());
            default:
                break;
        }
        // A switch on a null String throws NullPointerException, so null is matched as the empty
        // string, while the exceptions keep the null state.
        String fullState = (null == state) ? "" : state;
        // Exact states are checked before their class: "08001" gives
        // SQLTransientConnectionException, whereas other "08" states give the non-transient one.
        switch (fullState)
        {
            case "HYC00":
                return new SQLFeatureNotSupportedException(message, state, code);
            case "HYT00":
            case "HYT01":
                return new SQLTimeoutException(message, state, code);
            case "08001":
                return new SQLTransientConnectionException(message, state, code);
            default:
                break;
        }
        // Only the first two characters count, e.g. "42S02" gives "42" and
        // SQLSyntaxErrorException; states shorter than two characters go to the default.
        switch (fullState.length() < 2 ? "" : fullState.substring(0, 2))
        {
            case "08":
                return new SQLNonTransientConnectionException(message, state, code);
            case "0A":
                return new SQLFeatureNotSupportedException(message, state, code);
            case "22":
                return new SQLDataException(message, state, code);
            case "23":
                return new SQLIntegrityConstraintViolationException(message, state, code);
            case "28":
                return new SQLInvalidAuthorizationSpecException(message, state, code);
            case "40":
                return new SQLTransactionRollbackException(message, state, code);
            case "42":
                return new SQLSyntaxErrorException(message, state, code);
            default:
                // The NON_TRANSIENT type matters only here, once neither the type nor the state
                // has picked a subclass.
                return (ExceptionType.NON_TRANSIENT == type)
                    ? new SQLNonTransientException(message, state, code)
                    : new SQLException(message, state, code);
        }
    }
}
