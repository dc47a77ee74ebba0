package com.amazon.support.channels;

import com.amazon.support.ILogger;
import com.amazon.support.exceptions.ErrorException;

import javax.net.ssl.SSLEngine;

/**
 * Specifies API to validate a server cert during TLS handshake.
 */
public interface IHostNameValidator {
  /**
   * Throws ErrorException when the JVM cannot apply host name validation to the engine.
   */
  void enableHostnameValidation(SSLEngine engine, ILogger logger) throws ErrorException;
}
