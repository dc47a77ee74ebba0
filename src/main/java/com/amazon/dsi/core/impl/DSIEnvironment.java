package com.amazon.dsi.core.impl;

import com.amazon.dsi.core.interfaces.IEnvironment;
import com.amazon.support.ILogger;
import com.amazon.support.IMessageSource;

/**
 * Base of an environment: it logs to its driver's log and shares its driver's messages.
 */
public abstract class DSIEnvironment implements IEnvironment
{
    private final DSIDriver m_driver;

    protected DSIEnvironment(DSIDriver driver)
    {
        m_driver = driver;
    }

    public DSIDriver getDriver()
    {
        return m_driver;
    }

    @Override
    public ILogger getLog()
    {
        // Asked of the driver on each call, so the environment always uses the log the driver
        // gives at that moment.
        return m_driver.getDriverLog();
    }

    @Override
    public IMessageSource getMessageSource()
    {
        return m_driver.getMessageSource();
    }
}
