/*
 * Connection base class whose transaction and savepoint calls each throw a general
 * FEATURE_NOT_IMPLEMENTED exception until fakeTransactionSupport is called. That call sets
 * m_ignoreTransactions, after which all six calls return without doing anything, and it also
 * stores the given character as connection property 136. Nothing in this class clears the flag, so
 * the switch only goes one way. All other connection behaviour comes from DSIConnection.
 */
package com.amazon.jdbc.core;

import com.amazon.dsi.core.impl.DSIConnection;
import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.exceptions.BadAttrValException;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.exceptions.NumericOverflowException;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

/**
 * Common connection base whose transaction calls are not implemented unless
 * transaction support is faked.
 *
 */
public abstract class DSCommonConnection extends DSIConnection {

    /**
     * Starts false, so every transaction call throws; once true, each of them becomes a no-op. It
     * is protected, so subclasses can read or set it directly.
     */
    protected boolean m_ignoreTransactions = false;

    /**
     * Construct a connection object.
     *
     * @param environment the environment
     * @throws ErrorException
     */
    protected DSCommonConnection(IEnvironment environment)
            throws ErrorException {
        super(environment);
    }

    /**
     * Throws unless transactions are being ignored; the entrance is logged either way.
     */
    @Override
    public void beginTransaction() throws ErrorException {
        LogUtilities.logFunctionEntrance(getConnectionLog());
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.
                    createGeneralException(DSIMessageKey.NOT_IMPLEMENTED
                                    .name(),
                            ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * Same check as beginTransaction; with the flag set, commit returns without touching any
     * state.
     */
    @Override
    public void commit() throws ErrorException {
        LogUtilities.logFunctionEntrance(this.getConnectionLog());
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.
                    createGeneralException(DSIMessageKey.NOT_IMPLEMENTED
                                    .name(),
                            ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * The savepoint name is only logged, never checked or stored, even when the call is a no-op.
     */
    @Override
    public void createSavepoint(String savepointName) throws ErrorException {
        LogUtilities.logFunctionEntrance(this.getConnectionLog(), savepointName);
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.
                    createGeneralException(DSIMessageKey.NOT_IMPLEMENTED
                                    .name(),
                            ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    @Override
    public void releaseSavepoint(String savepointName) throws ErrorException {
        LogUtilities.logFunctionEntrance(this.getConnectionLog(), savepointName);
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.
                    createGeneralException(DSIMessageKey.NOT_IMPLEMENTED
                                    .name(),
                            ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * Unlike the other transaction calls, this one logs its entrance only on the throwing path, so
     * a faked rollback leaves no entrance log entry.
     */
    @Override
    public void rollback() throws ErrorException {
        if (!m_ignoreTransactions) {
            LogUtilities.logFunctionEntrance(this.getConnectionLog());
            throw DSIDriver.s_DSIMessages.
                    createGeneralException(DSIMessageKey.NOT_IMPLEMENTED
                                    .name(),
                            ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * Logs the savepoint name before the check, as the other savepoint calls do.
     */
    @Override
    public void rollback(String savepointName) throws ErrorException {
        LogUtilities.logFunctionEntrance(this.getConnectionLog(), savepointName);
        if (!m_ignoreTransactions) {
            throw DSIDriver.s_DSIMessages.
                    createGeneralException(DSIMessageKey.NOT_IMPLEMENTED
                                    .name(),
                            ExceptionType.FEATURE_NOT_IMPLEMENTED);
        }
    }

    /**
     * Makes the transaction calls no-ops and sets connection property 136 to
     * the given character value.
     */
    public void fakeTransactionSupport(char txnSupport) throws BadAttrValException,
            IncorrectTypeException, NumericOverflowException, ErrorException {
        // The flag is set before setProperty, so if setProperty throws one of its declared
        // exceptions, the transaction calls are already no-ops.
        m_ignoreTransactions = true;
        // Property 136 is stored as a CHAR Variant wrapping the given character.
        setProperty(
                136,
                new Variant(Variant.TYPE_CHAR, Character.valueOf(txnSupport)));
    }
}
