package com.amazon.jdbc.communications;

import com.amazon.jdbc.communications.interfaces.IInboundMessage;

import java.util.ArrayDeque;

/**
 * A block of inbound messages that the reader thread fills while the consumer reads it.
 */
public class InboundMessagesContainer {

    /** Number of messages taken before the container is full; 0 for no limit. */
    private final int m_capacity;

    private final ArrayDeque<IInboundMessage> m_messages = new ArrayDeque<IInboundMessage>();

    private int m_addedCount;

    /** Set once no more messages will be added. */
    private boolean m_finished;

    /**
     * volatile because it is read without the lock.
     */
    private volatile boolean m_isInQueue;

    /**
     * @param nRows the number of messages the container takes, 0 for no limit.
     */
    public InboundMessagesContainer(int nRows) {
        m_capacity = nRows;
    }

    /**
     * Adds the message unless the container is full or finished.
     */
    public boolean add(IInboundMessage message) {
        return add(message, true);
    }

    /**
     * Adds the message unless the container is finished or, when check is set, full.
     */
    public synchronized boolean add(IInboundMessage message, boolean check) {
        // finish refuses even unchecked adds. With check false, a message goes in past the
        // capacity.
        if (m_finished || (check && isFull())) {
            return false;
        }
        m_messages.add(message);
        // This counts every message ever added, so taking messages does not make a full container
        // take more.
        m_addedCount++;
        // This wakes a consumer waiting in next.
        notifyAll();
        return true;
    }

    public boolean isInQueue() {
        return m_isInQueue;
    }

    public void setInQueue() {
        m_isInQueue = true;
    }

    /**
     * A capacity of 0 is never full.
     */
    synchronized boolean isFull() {
        return 0 < m_capacity && m_addedCount >= m_capacity;
    }

    synchronized boolean isFinished() {
        return m_finished;
    }

    /**
     * Refuses further messages and wakes a waiting reader.
     */
    synchronized void finish() {
        m_finished = true;
        notifyAll();
    }

    /**
     * Gives the next message, waiting until the deadline while more may come.
     *
     * @param deadline the System.currentTimeMillis() to wait until
     * @param remove   false to leave the message in place
     * @return the message, or null at the deadline or when the container is finished and empty
     */
    synchronized IInboundMessage next(long deadline, boolean remove) throws InterruptedException {
        long wait;
        // The loop recomputes the remaining time after each wake, including spurious ones. It
        // stops before the wait could reach 0, which would wait with no limit.
        while (m_messages.isEmpty() && !m_finished
               && 0 < (wait = deadline - System.currentTimeMillis())) {
            wait(wait);
        }
        // This is null when the deadline passes with nothing queued.
        return remove ? m_messages.poll() : m_messages.peek();
    }
}
