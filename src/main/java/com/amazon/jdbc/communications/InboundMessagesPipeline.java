package com.amazon.jdbc.communications;

import com.amazon.exceptions.JDBCMessageKey;
import com.amazon.jdbc.communications.exceptions.MessagesFrameworkMessageKey;
import com.amazon.jdbc.communications.interfaces.IInboundMessage;
import com.amazon.support.exceptions.DiagState;
import com.amazon.support.exceptions.ErrorException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The answer to one request: the containers of messages the reader thread fills, read in order
 * by the consumer.
 */
public class InboundMessagesPipeline {

    /** In NRowMode the reader waits while this many full containers are not yet read. */
    private static final int MAX_QUEUED_CONTAINERS = 2;

    /** The containers, in the order the reader filled them. */
    public BlockingQueue<InboundMessagesContainer> m_messageContainersQueue =
        new LinkedBlockingQueue<InboundMessagesContainer>();

    /** Messages the reader added. */
    public volatile int m_totalMessageCount;

    /** Messages per container, for the pipeline's own containers; 0 lets the handler make them. */
    protected int m_nRowMode;

    /** The container the reader fills in NRowMode. */
    private volatile InboundMessagesContainer m_current;

    /** The container the consumer reads. */
    private volatile InboundMessagesContainer m_readContainer;

    /**
     * Set only by shutdown. Once true, the reader stops waiting for the consumer, and the consumer
     * throws once the queue is empty.
     */
    private volatile boolean m_isClosed;

    /**
     * Only the first non-null cause is kept. When it stays null, the consumer gets a
     * connection-closed error.
     */
    private volatile ErrorException m_closeError;

    /**
     * The reader waits on it while the consumer lags; not on the pipeline, whose monitor a
     * subclass may hold while it waits for messages.
     */
    private final Object m_queueLock = new Object();

    public InboundMessagesPipeline(int nRowMode) {
        m_nRowMode = nRowMode;
    }

    public int getNRowMode() {
        return m_nRowMode;
    }

    /**
     * Gives the container the reader adds to in NRowMode. Once it is full a new one is queued,
     * after waiting while the consumer lags MAX_QUEUED_CONTAINERS containers behind.
     */
    public InboundMessagesContainer getCurrentMessagesContainer() {
        // The volatile field is read once, so the checks and the return use the same container.
        InboundMessagesContainer current = m_current;
        if (null == current || current.isFull()) {
            if (null != current) {
                // A full container is finished before the wait, so the consumer can move past it
                // once it has read its messages.
                current.finish();
            }
            synchronized (m_queueLock) {
                try {
                    // The loop rechecks after every wakeup. A close ends the wait, so the reader
                    // is never left blocked on a closed pipeline.
                    while (!m_isClosed
                           && MAX_QUEUED_CONTAINERS <= m_messageContainersQueue.size()) {
                        m_queueLock.wait();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the wait and keeps the thread's flag set. A new container
                    // is still queued, so the queue can then hold more than MAX_QUEUED_CONTAINERS.
                    Thread.currentThread().interrupt();
                }
            }
            current = new InboundMessagesContainer(m_nRowMode);
            m_messageContainersQueue.add(current);
            // The container is queued before it is published as m_current, so the consumer can
            // reach every container the reader fills.
            current.setInQueue();
            m_current = current;
        }
        return current;
    }

    /**
     * Gives the next message of the pipeline, in arrival order.
     *
     * @param timeoutMs the longest wait in milliseconds, 0 for no limit
     * @param remove    false to peek: the next call gives the same message again
     * @return the message, or null when none came in time
     * @throws ErrorException the cause of the close, once the messages received before it are read
     */
    protected IInboundMessage nextMessage(int timeoutMs, boolean remove) throws ErrorException {
        // For example, timeoutMs 500 at time T gives T + 500. Zero or a negative value gives
        // Long.MAX_VALUE, which means no limit.
        long deadline = (0 < timeoutMs) ? System.currentTimeMillis() + timeoutMs : Long.MAX_VALUE;
        try {
            while (true) {
                InboundMessagesContainer container = m_readContainer;
                if (null != container) {
                    IInboundMessage message = container.next(deadline, remove);
                    // A null from an unfinished container means the deadline passed. Only a
                    // finished, drained container sends the consumer on to the next one.
                    if (null != message || !container.isFinished()) {
                        return message;
                    }
                }
                // This throws only once the queue is empty, so messages queued before the close
                // are read first. The empty end container queued by shutdown is polled and
                // drained, and the next pass then throws.
                if (m_isClosed && m_messageContainersQueue.isEmpty()) {
                    throw (null != m_closeError) ? m_closeError : new ErrorException(
                        DiagState.DIAG_COMM_LINK_FAILURE, 1, JDBCMessageKey.CONNECTION_CLOSED.name());
                }
                // The wait is the time left. With no limit it stays a large positive value, and
                // once the deadline has passed poll returns at once.
                container = m_messageContainersQueue.poll(
                    deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
                if (null == container) {
                    return null;
                }
                // Taking a container off the queue may drop it below MAX_QUEUED_CONTAINERS, so a
                // reader waiting in getCurrentMessagesContainer is woken.
                m_readContainer = container;
                synchronized (m_queueLock) {
                    m_queueLock.notifyAll();
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the interruption is reported as a connection
            // failure.
            Thread.currentThread().interrupt();
            throw InboundMessagesThread.EXCEPTION_BUILDER.createGeneralException(
                MessagesFrameworkMessageKey.CONN_FAILURE, e);
        }
    }

    /**
     * Ends the operation the reader is filling (its answer is complete, or the connection ends):
     * its containers take no more messages, and the consumer goes on to the next container once
     * it has read them.
     */
    public void closeCurrentOperation() {
        // The next getCurrentMessagesContainer call starts a new container instead of adding to
        // this operation's.
        m_current = null;
        for (InboundMessagesContainer container : m_messageContainersQueue) {
            container.finish();
        }
        InboundMessagesContainer container = m_readContainer;
        if (null != container) {
            container.finish();
        }
    }

    /**
     * Closes the pipeline: a waiting consumer gets the messages already received, then the error
     * that the connection is closed.
     */
    public void close() {
        shutdown(null);
    }

    /**
     * Closes the pipeline: a waiting consumer gets the messages already received, then the cause.
     */
    public void close(ErrorException cause) {
        shutdown(cause);
    }

    private void shutdown(ErrorException cause) {
        // A later close does not replace the first cause. A close(cause) after close() still
        // records that cause.
        if (null == m_closeError) {
            m_closeError = cause;
        }
        // The flag is set before the containers are finished, so a consumer that drains them sees
        // the pipeline as closed.
        m_isClosed = true;
        closeCurrentOperation();
        // An empty finished container wakes a consumer waiting on the queue.
        InboundMessagesContainer end = new InboundMessagesContainer(0);
        end.finish();
        // offer always succeeds on this unbounded LinkedBlockingQueue.
        m_messageContainersQueue.offer(end);
        // Wakes a reader blocked in getCurrentMessagesContainer, which then sees m_isClosed.
        synchronized (m_queueLock) {
            m_queueLock.notifyAll();
        }
    }
}
