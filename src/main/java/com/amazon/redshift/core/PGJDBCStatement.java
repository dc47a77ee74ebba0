package com.amazon.redshift.core;

import com.amazon.dsi.core.impl.DSIDriver;
import com.amazon.dsi.core.impl.DSIStatement;
import com.amazon.dsi.core.utilities.Variant;
import com.amazon.dsi.dataengine.interfaces.IDataEngine;
import com.amazon.dsi.exceptions.BadAttrValException;
import com.amazon.dsi.exceptions.IncorrectTypeException;
import com.amazon.dsi.exceptions.NumericOverflowException;
import com.amazon.dsi.utilities.DSIMessageKey;
import com.amazon.redshift.client.PGClient;
import com.amazon.redshift.client.PGMessagingContext;
import com.amazon.redshift.dataengine.ExpectedResult;
import com.amazon.redshift.dataengine.PGDataEngine;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;
import com.amazon.support.exceptions.ExceptionType;

import java.util.List;
import java.util.concurrent.locks.Lock;

/**
 * Statement bound to a PGJDBCConnection; it holds per-statement call flags, the expected result
 * and the messaging contexts that close() releases.
 */
public class PGJDBCStatement extends DSIStatement
{
    /**
     * Stores any expected result from this statement. Applicable for things like deallocate statements.
     * This will be set with the parsed value from the SQL query. The best way to set this value is to parse the SQL Query if it knows
     * it beforehand, examples, deallocate and ordered deallocate statements. Otherwise set the value directly as this instance
     * was only created for this purpose.
     */
    private ExpectedResult m_expectedResult;
    /**
     * Stores the list of client to server contexts.
     * In case of batch queries, this will sned all the client to server contexts.
     * Otherwise it will be set with a list of one context.
     */
    private List<PGMessagingContext> m_messagingContexts;

    /**
     * The client instance.
     */
    private PGClient m_client;
    
    /**
     * The socket timeout used for query cancellation.
     */
    private int m_socketTimeoutMS;
    
    /**
     * Flag set to true if statement is of the form {call ?=... }.
     */
    private boolean m_isCallableStatement;
    
    
    /**
     * Flag , on true then user query is of form 
     * { ? = funcall(?,?) }.
     */    
    private boolean m_hasReturnQuestionMark = false;

    /**
     * The parameter oid if the parameter mark is ?=call(...)
     */
    private int[] m_parameterOID;
    
    /**
     * Construct a new Statement with the given Connection as its parent
     * @param parentConnection The parent connection.
     * @throws ErrorException
     */
    public PGJDBCStatement(
        final PGJDBCConnection      parentConnection,
        final PGClient          client,
        final int                   socketTimeoutMS) throws ErrorException
    {
        // The parent must be a PGJDBCConnection, because later methods cast getParentConnection()
        // to that type.
        super(parentConnection);

        // Initialize with driver-defined default property values. Any values passed in from the
        // parent connection that differ from these will overwrite them later.
        try
        {
            // Defaults are set before the client and timeout fields are assigned, so
            // loadProperties must not rely on them.
            loadProperties();
        }
        catch (NumericOverflowException e)
        {
            // Should not happen. This is an error in the driver or distribution jar, not user error.
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.PROP_NUMERIC_OVERFLOW.name(), ExceptionType.DEFAULT);
        }
        catch (IncorrectTypeException e)
        {
            // Should not happen. This is an error in the driver or distribution jar, not user error.
            throw DSIDriver.s_DSIMessages.createGeneralException(DSIMessageKey.PROP_VALTYPE_MISMATCH.name(), ExceptionType.DEFAULT);
        }
        m_client = client;
        m_socketTimeoutMS = socketTimeoutMS;
    }

    /**
     * Close the Statement
     */
    @Override
    public void close()
    {
        LogUtilities.logFunctionEntrance(getLog());
                
        try
        {
            // Contexts are null until pushContexts is called, so a statement that never ran closes
            // without doing anything.
            if (null != m_messagingContexts)
            {
                for (PGMessagingContext context: m_messagingContexts)
                {
                    // The local context is closed before its server-side statement is released,
                    // and the name is cleared afterwards so a second close() skips the server
                    // call.
                    context.close();
                    if (null != context.m_serverStatementName)
                    {
                        m_client.closeServerNamedStatement(context, null);
                        context.m_serverStatementName = null;
                    }
                }
            }
        } catch (ErrorException e)
        {
            // Errors are logged and not rethrown, so close() never fails; any contexts after the
            // one that threw are left unclosed.
            LogUtilities.logError(e, getLog());
        }
    }

    /**
     * Create the Data Engine
     */
    @Override
    public IDataEngine createDataEngine() throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog());
       
        // A new engine is built on each call, using the parent connection's client, settings and
        // helper together with this statement's socket timeout.
        return new PGDataEngine(
            this,
            ((PGJDBCConnection)getParentConnection()).getPostgresqlClient(),
            ((PGJDBCConnection)getParentConnection()).getConnectionSettings(),
            ((PGJDBCConnection)getParentConnection()).getSpHelper(),
            getLog(),
            m_socketTimeoutMS
        );
    }
 
    /** 
     * Save the expected result in the statement.
     * @param expectedResult
     */
    public void setExpectedResult(ExpectedResult expectedResult)
    {
        m_expectedResult = expectedResult;
    }

    public ExpectedResult getExpectedResult()
    {
        return m_expectedResult;
    }

    /**
     * The list is stored as given and not copied, so a caller that changes it later also changes
     * what close() iterates over.
     */
    public void pushContexts(List<PGMessagingContext> contexts)
    {
        m_messagingContexts = contexts;
    }

    public boolean isCallableStatement()
    {
        return m_isCallableStatement;
    }
    
    public boolean hasReturnQuestionMark()
    {
        return m_hasReturnQuestionMark;
    }    

    /**
     * Returns the stored array itself, so a caller's changes to it are seen by the statement.
     */
    public int[] getParameterOID()
    {
        return m_parameterOID;
    }

    public Lock getTransactionLock()
    {
        return (((PGJDBCConnection)getParentConnection()).getTransactionLock());
    }

    public void notifyTransaction(final PGCoreUtils.TransactionVerb verb) throws ErrorException
    {
        LogUtilities.logFunctionEntrance(getLog(), verb);
        // A null or NONE verb is ignored, so callers can pass the parsed verb of any statement.
        if (null == verb || PGCoreUtils.TransactionVerb.NONE == verb) 
        {
            return;
        }

        PGJDBCConnection connection = ((PGJDBCConnection)getParentConnection());
        switch (verb)
        {
            case BEGIN:
                connection.getTransactionStateListener().notifyBeginTransaction();
                break;
            case ROLLBACK:
                connection.getTransactionStateListener().notifyRollback();
                break;
            case COMMIT:
                connection.getTransactionStateListener().notifyCommit();
                break;
            default:
                // Reached only by a TransactionVerb constant not handled above.
                throw new IllegalArgumentException("" + verb);
        }
    }

    public void setIsCallableStatement(boolean isCallableStatement)
    {
        m_isCallableStatement = isCallableStatement;
    }    

    public void sethasReturnQuestionMark(boolean qmark)
    {
        m_hasReturnQuestionMark = qmark;
    }
    
    public void setparameterOID(int[] parameterOID)
    {
        m_parameterOID = parameterOID;
    }
        
    /**
     * Load Settings for this Statement
     * @throws ErrorException 
     * @throws NumericOverflowException 
     * @throws IncorrectTypeException 
     * @throws BadAttrValException 
     */
    private void loadProperties() throws BadAttrValException, IncorrectTypeException, NumericOverflowException, ErrorException
    {
        // Driver-defined default values for statement properties 102 and 103.
        setProperty(102, new Variant(Variant.TYPE_UINT32, new Long(2147483647L)));

        // Property 102 defaults to Integer.MAX_VALUE (2147483647) and property 103 defaults to 0,
        // both as type-3 Variants.
        setProperty(103, new Variant(Variant.TYPE_UINT32, new Long(0L)));
    }
}
