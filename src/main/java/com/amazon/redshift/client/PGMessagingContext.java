package com.amazon.redshift.client;

import com.amazon.dsi.dataengine.utilities.ParameterMetadata;
import com.amazon.jdbc.communications.InboundMessagesPipeline;
import com.amazon.jdbc.communications.exceptions.InboundErrorMessage;
import com.amazon.jdbc.communications.interfaces.IInboundMessage;
import com.amazon.jdbc.communications.interfaces.SocketCloseListener;
import com.amazon.jdbc.communications.interfaces.SocketCloseObservable;
import com.amazon.redshift.api.PGDataTypeUtilities;
import com.amazon.redshift.client.messages.inbound.BindComplete;
import com.amazon.redshift.client.messages.inbound.CloseComplete;
import com.amazon.redshift.client.messages.inbound.CommandComplete;
import com.amazon.redshift.client.messages.inbound.DataRow;
import com.amazon.redshift.client.messages.inbound.ErrorResponse;
import com.amazon.redshift.client.messages.inbound.NoData;
import com.amazon.redshift.client.messages.inbound.ParameterDescription;
import com.amazon.redshift.client.messages.inbound.ParseComplete;
import com.amazon.redshift.client.messages.inbound.ReadyForQuery;
import com.amazon.redshift.client.messages.inbound.RowDescription;
import com.amazon.redshift.core.PGJDBCDriver;
import com.amazon.redshift.dataengine.metadata.ColumnsIsNullResultSet;
import com.amazon.redshift.exceptions.PGJDBCMessageKey;
import com.amazon.support.IWarningListener;
import com.amazon.support.exceptions.ErrorException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The answers of the requests of one statement, consumed in order. Each request ends with its
 * ReadyForQuery. The describing messages (RowDescription, NoData, ParameterDescription) and the
 * completions of Parse, Bind and Close are kept as state when they are read, not handed to the
 * consumer, which sees rows, completions, errors and ReadyForQuery.
 */
public class PGMessagingContext extends InboundMessagesPipeline implements SocketCloseObservable
{
    /** Longest wait for the reader to count a message it handed over. */
    private static final int COUNT_WAIT_MS = 100;

    public final AtomicBoolean m_isCanceled = new AtomicBoolean(false);

    public final String m_query;

    /** Server name of the prepared statement, null for the unnamed one. */
    public byte[] m_serverStatementName;

    public boolean m_isPreparedStatement;

    public List<Integer> m_parameterOids = new ArrayList<Integer>();

    public List<ParameterMetadata> m_parameterMetadata = new ArrayList<ParameterMetadata>();

    /** Rows of the current request read so far; final once its answer was read. */
    public long m_dataRowCount;

    /** Messages consumed so far. */
    public int m_currentMessageCount;

    public boolean m_multipleParameterSetsMode;

    /** Number of parameter sets executed by the current request. */
    public int m_batchCount = 1;

    /** The CommandComplete of each parameter set, in order, as they are read. */
    public List<CommandComplete> m_multipleParameterSetsCommandComplete = new ArrayList<CommandComplete>();

    /** The ReadyForQuery of the prepare, once read. */
    public ReadyForQuery m_readyForQueryFromPipelineForPrepare;

    /** Schema and name of the tables of the result's columns, by table OID; set by the data engine. */
    public Map<String, String[]> m_tableNames;

    /** Nullability of the columns of the result, or null when not known. */
    public ColumnsIsNullResultSet m_columnsIsNullResultSet;

    /** The listener of the statement: notices met during its requests. */
    final IWarningListener m_warningListener;

    /** Messages read from the pipeline and not consumed yet. */
    private final ArrayDeque<IInboundMessage> m_ahead = new ArrayDeque<IInboundMessage>();

    /** Requests written whose ReadyForQuery was not read yet. */
    private int m_pendingRequests;

    private RowDescription m_rowDescription;

    private NoData m_noData;

    private CommandComplete m_commandComplete;

    private DataRow m_currentRow;

    private ErrorException m_fatalException;

    private final List<SocketCloseListener> m_listeners = new CopyOnWriteArrayList<SocketCloseListener>();

    PGMessagingContext(String query, IWarningListener listener)
    {
        super(0);
        m_query = query;
        m_warningListener = listener;
    }

    /**
     * Makes the context ready for a new request: the previous answers are drained.
     *
     * @param nRowMode Messages held per container while the consumer lags; 0 for no limit.
     */
    synchronized void startRequest(int nRowMode)
    {
        closeOperation();
        m_commandComplete = null;
        m_currentRow = null;
        m_dataRowCount = 0;
        m_multipleParameterSetsCommandComplete.clear();
        m_nRowMode = nRowMode;
        // Counted only after the drain. Otherwise the drain would also wait for this new request's
        // ReadyForQuery before it is even written.
        m_pendingRequests++;
    }

    /**
     * @param timeoutMs Longest wait in ms; 0 waits without limit.
     * @return The next message, not consumed; null when none came in time or none will come.
     */
    public synchronized IInboundMessage peekNextMessage(int timeoutMs) throws ErrorException
    {
        return m_ahead.isEmpty() ? fetch(timeoutMs) : m_ahead.peek();
    }

    /** Consumes the next message when it is an ErrorResponse, and throws it. */
    public synchronized void getErrorResponse() throws ErrorException
    {
        // Waits without limit for the next message. Anything but an ErrorResponse stays
        // unconsumed.
        if (peekNextMessage(0) instanceof ErrorResponse)
        {
            take();
        }
    }

    /**
     * Reads on to the next ReadyForQuery, keeping what it meets; throws the errors met.
     *
     * @return The ReadyForQuery, or null when no answer is pending.
     */
    public synchronized ReadyForQuery getReadyForQuery() throws ErrorException
    {
        IInboundMessage message;
        // An ErrorResponse ends the loop by its throw, and the ReadyForQuery after it is left
        // unread.
        while (null != (message = take()))
        {
            if (message instanceof ReadyForQuery)
            {
                return (ReadyForQuery) message;
            }
        }
        return null;
    }

    public synchronized NoData getNoData()
    {
        return m_noData;
    }

    public synchronized RowDescription getRowDescription()
    {
        return m_rowDescription;
    }

    /** @return The last CommandComplete of the current request read so far, or null. */
    public synchronized CommandComplete getCommandCompleteMessage()
    {
        return m_commandComplete;
    }

    /** @return The connection failure met while reading, or null. */
    public synchronized ErrorException receivedFatalException()
    {
        return m_fatalException;
    }

    /** Reads on to the next message of the given class; throws the errors met. */
    public synchronized void doMoveToNextClass(Class<?> messageClass) throws ErrorException
    {
        IInboundMessage message;
        do
        {
            message = take();
            if (null == message)
            {
                throw PGJDBCDriver.s_PostgreSQLMessages.createGeneralException(
                    PGJDBCMessageKey.PG_QUERY_EXE_GENERAL_ERR.name(),
                    new String[] {"No " + messageClass.getSimpleName() + " in the answer", m_query});
            }
        }
        while (!messageClass.isInstance(message));
    }

    /**
     * Reads the next DataRow of the result; throws the errors met.
     *
     * @return False when the result has no more rows.
     */
    public synchronized boolean doMoveToNextRow() throws ErrorException
    {
        IInboundMessage message = take();
        // Any other message ends the rows and is consumed with them, for example the
        // CommandComplete.
        m_currentRow = (message instanceof DataRow) ? (DataRow) message : null;
        return null != m_currentRow;
    }

    /** @return The DataRow the last doMoveToNextRow reached, or null. */
    public synchronized DataRow getCurrentDataRow()
    {
        return m_currentRow;
    }

    /** Drains the rest of the answers written; errors are dropped. */
    public synchronized void closeOperation()
    {
        try
        {
            readAll();
        }
        catch (ErrorException e)
        {
            // After a failure no further answer can be trusted, so the context stops waiting for
            // the outstanding ReadyForQuery messages.
            m_pendingRequests = 0;
        }
        // Dropped messages are still counted, so m_currentMessageCount stays comparable with
        // m_totalMessageCount.
        m_currentMessageCount += m_ahead.size();
        m_ahead.clear();
        m_currentRow = null;
    }

    /** Drains the answers and closes the pipeline. */
    @Override
    public void close()
    {
        // Drained before the pipeline closes, so no answer is left half read.
        closeOperation();
        super.close();
    }

    /** The connection ended: the cause goes to the waiting consumer and to the listeners. */
    @Override
    public void close(ErrorException cause)
    {
        // The pipeline is closed first, so a consumer blocked in nextMessage wakes with the cause.
        // Only the first cause is kept.
        super.close(cause);
        synchronized (this)
        {
            if (null == m_fatalException)
            {
                m_fatalException = cause;
            }
        }
        // Listeners are called outside the monitor. The copy-on-write list lets them add or remove
        // listeners while this loop runs.
        for (SocketCloseListener listener : m_listeners)
        {
            listener.socketClosed(cause);
        }
    }

    /** Each command of a batch ends with its own Sync, so its place in the batch changes nothing. */
    public void setFinalCommandInBatch(boolean isFinal)
    {
    }

    @Override
    public void addSocketCloseListener(SocketCloseListener listener)
    {
        m_listeners.add(listener);
    }

    @Override
    public void removeSocketCloseListener(SocketCloseListener listener)
    {
        m_listeners.remove(listener);
    }

    /** Reads the rest of the pending answers, without consuming them. */
    synchronized void readAll() throws ErrorException
    {
        while (0 < m_pendingRequests)
        {
            fetch(0);
        }
    }

    /**
     * Waits for the first message of the answer given to the consumer (a row, a completion, an
     * error or the ReadyForQuery); connection failures are thrown.
     */
    synchronized void awaitAnswer() throws ErrorException
    {
        peekNextMessage(0);
        // The reader counts a message in m_totalMessageCount just after handing it over; the
        // results compare that count with m_currentMessageCount to look for an error.
        long end = System.currentTimeMillis() + COUNT_WAIT_MS;
        // Bounded at COUNT_WAIT_MS, so a count that never catches up costs at most 100 ms, never a
        // hang.
        while (m_totalMessageCount < m_currentMessageCount + m_ahead.size() && System.currentTimeMillis() < end)
        {
            Thread.onSpinWait();
        }
    }

    /** Reads all of the answers, then throws the first server error met, if any. */
    synchronized void readAllAndThrowError() throws ErrorException
    {
        readAll();
        if (m_ahead.stream().anyMatch(ErrorResponse.class::isInstance))
        {
            // take() throws the error once it reaches it.
            while (true)
            {
                // This loop ends only by a throw, and one is certain because an ErrorResponse sits
                // in m_ahead.
                take();
            }
        }
    }

    private IInboundMessage take() throws ErrorException
    {
        return take(0);
    }

    /**
     * Consumes the next message.
     *
     * @param timeoutMs Longest wait in ms; 0 waits without limit.
     * @return The message, or null when none came in time or no answer is pending.
     * @throws ErrorException The server error consumed, or the connection failure.
     */
    synchronized IInboundMessage take(int timeoutMs) throws ErrorException
    {
        if (m_ahead.isEmpty() && null == fetch(timeoutMs))
        {
            return null;
        }
        IInboundMessage message = m_ahead.poll();
        // An ErrorResponse is counted as consumed before it is thrown.
        m_currentMessageCount++;
        if (message instanceof ErrorResponse)
        {
            throw ((ErrorResponse) message).toErrorException();
        }
        return message;
    }

    /**
     * Reads the next message for the consumer from the pipeline into m_ahead, keeping the state
     * the messages carry; the describing messages are consumed here.
     *
     * @return The message, or null when none came in time or no answer is pending.
     */
    private IInboundMessage fetch(int timeoutMs) throws ErrorException
    {
        while (0 < m_pendingRequests)
        {
            IInboundMessage message;
            try
            {
                message = nextMessage(timeoutMs, true);
            }
            catch (ErrorException e)
            {
                // An interrupted wait is not kept as a connection failure, so a later read can
                // still go on.
                if (null == m_fatalException && !Thread.currentThread().isInterrupted())
                {
                    m_fatalException = e;
                }
                throw e;
            }
            if (null == message)
            {
                // Timed out: nothing is consumed and the request stays pending.
                return null;
            }
            if (message instanceof RowDescription || message instanceof NoData)
            {
                // RowDescription and NoData replace each other, so at most one of them is set.
                m_rowDescription = (message instanceof RowDescription) ? (RowDescription) message : null;
                m_noData = (message instanceof NoData) ? (NoData) message : null;
            }
            else if (message instanceof ParameterDescription)
            {
                setParameters((ParameterDescription) message);
            }
            // Passed over: the describing messages, and the notice that the connection closed (the
            // close of the pipeline that follows throws its cause).
            if (message instanceof InboundErrorMessage || message instanceof RowDescription
                || message instanceof NoData || message instanceof ParameterDescription
                || message instanceof ParseComplete || message instanceof BindComplete
                || message instanceof CloseComplete)
            {
                // Passed-over messages are counted as consumed too, keeping the two counts in
                // step.
                m_currentMessageCount++;
                continue;
            }
            if (message instanceof CommandComplete)
            {
                m_commandComplete = (CommandComplete) message;
                m_multipleParameterSetsCommandComplete.add(m_commandComplete);
            }
            else if (message instanceof DataRow)
            {
                m_dataRowCount++;
            }
            else if (message instanceof ReadyForQuery)
            {
                // The last pending ReadyForQuery ends the loop; after it fetch returns null
                // without waiting.
                m_pendingRequests--;
            }
            m_ahead.add(message);
            return message;
        }
        return null;
    }

    /** Keeps the parameter types a prepare describes (a reprepare keeps the ones set by the caller). */
    private void setParameters(ParameterDescription description) throws ErrorException
    {
        // Only the first description is kept; later ones leave the caller's types alone.
        if (m_parameterOids.isEmpty())
        {
            int index = 0;
            for (int oid : description.getParameterDataTypeOIDs())
            {
                m_parameterOids.add(oid);
                // Parameter indexes start at 1.
                m_parameterMetadata.add(PGDataTypeUtilities.createParameter(oid, ++index, this));
            }
        }
    }
}
