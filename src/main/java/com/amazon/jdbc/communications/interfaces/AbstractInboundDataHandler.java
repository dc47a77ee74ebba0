package com.amazon.jdbc.communications.interfaces;

import com.amazon.jdbc.communications.InboundMessagesContainer;
import com.amazon.jdbc.communications.InboundMessagesPipeline;
import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.channels.AbstractSocketChannel;
import com.amazon.support.channels.ISocketChannelReadCallback;
import com.amazon.support.exceptions.ErrorException;

import java.io.Closeable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Common methods for inbound data handler
 */
public abstract class AbstractInboundDataHandler implements
        ISocketChannelReadCallback, Closeable {

    // Fields
    protected ILogger m_log;
    /**
     * Set only through setSocketChannel; nothing in this class reads it, so subclasses own its
     * use.
     */
    protected AbstractSocketChannel m_socketChannel;

    /** The active pipelines. */
    protected List<InboundMessagesPipeline> m_pipelines;

    /** The current pipeline being used. */
    protected InboundMessagesPipeline m_currentPipeline;
    /**
     * Timeout for adding message containers to the blocking queue
     */
    static public int BLOCKING_QUEUE_TIMEOUT = 100;

    /**
     * Set false in the constructor and never set true here, so the offer retry loop stops only on
     * success or timeout unless a subclass changes it.
     */
    private boolean m_close;
    protected int m_defaultNRowMode;
    /**
     * Zero means messages go into handler-owned containers that are queued on the pipeline; any
     * other value means the pipeline supplies its own current container.
     */
    protected int m_activeNRowMode;
    // The Current container is the container that is being used to add messages
    // to
    private InboundMessagesContainer m_currentContainer;
    protected int m_filterLevel;

    /** Serializes adding messages to the pipeline. */
    public ReentrantLock m_addToPipelineLock = new ReentrantLock(true);

    /**
     * Instantiates a new inbound data handler.
     *
     * @param log          the log
     * @param defaultNRows default number of rows in each InboundMessagesContainer
     * @param filterLevel  the filter level
     */
    public AbstractInboundDataHandler(ILogger log, int defaultNRows,
            int filterLevel) {
        // Wrapped as synchronized because pipelines may be added from one thread while the reader
        // removes them from another.
        m_pipelines = Collections
                .synchronizedList(new LinkedList<InboundMessagesPipeline>());
        m_log = log;
        m_defaultNRowMode = defaultNRows;
        m_activeNRowMode = m_defaultNRowMode;
        m_filterLevel = filterLevel;
        m_close = false;
    }

    /**
     * Validate that the InboundMessagesPipeline currently being used is a valid
     * one.
     * <p/>
     * Postcondition: If there is currently no InboundMessagesPipeline, then one is
     * pulled from the list. Upon successful completion there will either be a
     * pipeline being used or no pipeline is available.
     *
     * @return True if valid, false otherwise
     */
    protected boolean validateCurrentPipeline() {
        // Pipelines are consumed in the order they were added; a new one is taken only after the
        // current one has been cleared.
        if (null == m_currentPipeline && !m_pipelines.isEmpty()) {
            // Take the next pending pipeline.
            m_currentPipeline = m_pipelines.remove(0);
        }
        if (null != m_currentPipeline) {
            // Pick up the row mode and the queued container of the pipeline.
            m_activeNRowMode = m_currentPipeline.getNRowMode();
            // An existing container is kept, so a peeked container is adopted only when the
            // handler holds none.
            if (null == m_currentContainer
                    && null != m_currentPipeline.m_messageContainersQueue) {
                InboundMessagesContainer result = m_currentPipeline.m_messageContainersQueue
                        .peek();
                if (null != result) {
                    m_currentContainer = result;
                }
            }
            // The container may still be null here; true only means a pipeline is in use.
            return true;
        }

        return false;
    }

    /**
     * Close all pipelines.
     */
    @Override
    public void close() {
        LogUtilities.logFunctionEntrance(m_log);
        if (null != m_currentPipeline) {
            // There is currently a pipeline being used. Close it.
            m_currentPipeline.close();
            m_currentPipeline = null;
        }

        if (null != m_pipelines) {
            // There are pending jobs. Close those.
            while (validateCurrentPipeline()) {
                m_currentPipeline.close();
                m_currentPipeline = null;
            }
        }
    }

    /**
     * Close all pipelines with exception.
     *
     * @param e exception being sent to all pipelines.
     */
    public void close(ErrorException e) {
        LogUtilities.logFunctionEntrance(m_log);
        if (null != m_currentPipeline) {
            // There is currently a pipeline being used. Close it.
            m_currentPipeline.close(e);
            m_currentPipeline = null;
        }

        if (null != m_pipelines) {
            // There are pending jobs. Close those.
            while (validateCurrentPipeline()) {
                m_currentPipeline.close(e);
                m_currentPipeline = null;
            }
        }

    }

    /**
     * Add new InboundMessagesPipeline to the list.
     *
     * @param pipeline InboundMessagesPipeline to add.
     */
    public void addPipeline(InboundMessagesPipeline pipeline) {
        if (null != pipeline) {
            // A null pipeline is silently ignored; a refused add is logged, not thrown.
            if (false == m_pipelines.add(pipeline)) {
                LogUtilities.logFatal("Could not add to pipeline", m_log);
            }
        }
    }

    /**
     * Sets the socket channel.
     *
     * @param socketChannel the new socket channel
     */
    public void setSocketChannel(AbstractSocketChannel socketChannel) {
        m_socketChannel = socketChannel;
    }

    /**
     * Forgets the current message container.
     */
    public void removeCurrentContainer() {
        // The next message in zero row mode then starts a fresh container.
        m_currentContainer = null;
    }

    public abstract boolean isOpenOperation();

    /**
     * Closes the current operation of the current pipeline, if any.
     */
    public void closeOperation() {
        if (null != m_currentPipeline) {
            // Close the current operation in the current pipeline.
            m_currentPipeline.closeCurrentOperation();
        }
    }

    /**
     * Adds a message to the current pipeline.
     *
     * @param message the message to add
     * @param check   passed on to the current messages container
     */
    public void addToPipeline(IInboundMessage message, boolean check) {
        // A fair lock, so waiting producers add messages in arrival order.
        m_addToPipelineLock.lock();
        try {
            // The result is ignored; with no pipeline available the following calls fail on a null
            // current pipeline.
            validateCurrentPipeline();
            if (0 == m_activeNRowMode) {
                if (null == m_currentContainer) {
                    addToNewContainer(message);
                } else {
                    // A full or refusing container is replaced, not retried, so the message lands
                    // in a new container.
                    if (!m_currentContainer.add(message)) {
                        addToNewContainer(message);
                    }
                }
                m_currentPipeline.m_totalMessageCount++;
                // Queued after every message, but a container already in the queue is skipped, so
                // each container is offered once.
                addPipelineToBlockingQueue();
            } else {
                InboundMessagesContainer messageToContainer = m_currentPipeline
                        .getCurrentMessagesContainer();

                // A refused message is only logged at debug level and is not counted in the total.
                if (messageToContainer.add(message, check)) {
                    m_currentPipeline.m_totalMessageCount++;
                } else {
                    if (m_log.isEnabled()) {
                        LogUtilities.logDebug("Pipeline would not accept " +
                                "message: " + message.toString(), m_log);
                    }
                }
            }
        } finally {
            m_addToPipelineLock.unlock();
        }
    }

    /**
     * Add to current pipeline new message container.
     *
     * @param message IInboundMessage.
     */
    private void addToNewContainer(IInboundMessage message) {
        // The capacity argument here is always zero, since this is reached only in zero row mode.
        m_currentContainer = new InboundMessagesContainer(m_activeNRowMode);
        if (!m_currentContainer.add(message)) {
            StringBuilder errMsg = new StringBuilder();
            errMsg.append("addToNewPipeline failed:");
            errMsg.append(message.getClass().getSimpleName());
            LogUtilities.logFatal(errMsg.toString(), m_log);
        }

    }

    /**
     * Adds the current message container to the blocking queue of the
     * current pipeline.
     */
    private void addPipelineToBlockingQueue() {
        if (null != m_currentContainer) {
            if (!m_currentContainer.isInQueue()) {
                // An interrupt retries the offer; a timeout is logged and abandoned, leaving the
                // container unqueued so the next message offers it again.
                while (!m_close) {
                    try {
                        if (m_currentPipeline.m_messageContainersQueue.offer(
                                m_currentContainer, BLOCKING_QUEUE_TIMEOUT,
                                TimeUnit.MILLISECONDS)) {
                            // Marked only after a successful offer, which keeps the skip check at
                            // the top accurate.
                            m_currentContainer.setInQueue();
                        } else {
                            LogUtilities.logFatal("addPipelineToBlockingQueue " +
                                    "failed:", m_log);
                        }
                        break;
                    } catch (InterruptedException e) {
                        // Retry the offer.
                        continue;
                    }
                }
            }
        }
    }

}
