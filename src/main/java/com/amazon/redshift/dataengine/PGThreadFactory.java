package com.amazon.redshift.dataengine;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes the daemon threads of an executor's pool, so a hung query never keeps the JVM alive.
 */
public class PGThreadFactory implements ThreadFactory
{
    private final String m_poolName;

    private final AtomicInteger m_threadCount = new AtomicInteger(0);

    public PGThreadFactory(String poolName)
    {
        m_poolName = poolName;
    }

    @Override
    public Thread newThread(Runnable runnable)
    {
        // Numbers start at 1 and count across all threads of this factory; pool "query" gives
        // query-1, query-2 and so on.
        Thread thread = new Thread(runnable, m_poolName + "-" + m_threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
