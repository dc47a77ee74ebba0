/*
 * Extends the general logger with an external channel that has its own level and an enabled check.
 */
package com.amazon.redshift.core;

import com.amazon.support.ILogger;
import com.amazon.support.LogLevel;

public interface IPGLogger extends ILogger {
  public void logDebugExternal(String message);
  public void logInfoExternal(String message);
  /**
   * Startup, Sync and Terminate check this before building their debug text.
   */
  public boolean isExternalLoggerEnabled();
  public LogLevel getExternalLogLevel();
  public void setExternalLogLevel(LogLevel externalLogLevel);
}
