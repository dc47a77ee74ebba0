/*
 * Turns on hostname checking for a TLS engine by calling
 * SSLParameters.setEndpointIdentificationAlgorithm("HTTPS") through reflection and then installing
 * those parameters on the engine. Each reflective failure is logged and rethrown as an
 * ErrorException. Its message key tells whether the method was missing or refused the argument,
 * whether access was denied, or whether the call itself threw.
 */
package com.amazon.support.channels;

import com.amazon.support.ILogger;
import com.amazon.support.LogUtilities;
import com.amazon.support.exceptions.ErrorException;

import java.lang.reflect.InvocationTargetException;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;

/**
 * Implements functionality to validate a server cert during TLS handshake.
 */
public final class HostNameValidator
    implements IHostNameValidator {

  // Checks on JVM support for hostname validation.
  // javax.net.ssl.SSLParameters.setEndpointIdentificationAlgorithm is looked up by reflection,
  // since a JVM lacking it cannot perform hostname validation.
  @Override
  public void enableHostnameValidation(final SSLEngine engine, ILogger logger)
      throws ErrorException {
    try {
      SSLParameters sslParams = new SSLParameters();
      sslParams.getClass()
               .getMethod("setEndpointIdentificationAlgorithm", String.class)
               .invoke(sslParams, "HTTPS");
      // This must come after the reflective call, because the engine copies the settings when they
      // are set and a later change to sslParams would not reach it.
      engine.setSSLParameters(sslParams);
    } catch (NoSuchMethodException e) {
      LogUtilities.logError(e, logger);
      throw AbstractSocketChannel.EXCEPTION_BUILDER.createGeneralException(SocketChannelMessageKey.TLS_HOSTNAME_VALIDATION_ERR_JVM_NOT_CAPABLE.name(), e.getMessage(), e);
    } catch (IllegalArgumentException e) {
      LogUtilities.logError(e, logger);
      // A rejected argument is reported the same way as a missing method, as a JVM that cannot
      // validate hostnames.
      throw AbstractSocketChannel.EXCEPTION_BUILDER.createGeneralException(SocketChannelMessageKey.TLS_HOSTNAME_VALIDATION_ERR_JVM_NOT_CAPABLE.name(), e.getMessage(), e);
    } catch (IllegalAccessException e) {
      LogUtilities.logError(e, logger);
      throw AbstractSocketChannel.EXCEPTION_BUILDER.createGeneralException(SocketChannelMessageKey.TLS_HOSTNAME_VERIFICATION_ERR_JVM_PREVENTING_ACCESS.name(), e.getMessage(), e);
    } catch (InvocationTargetException e) {
      LogUtilities.logError(e, logger);
      // This wraps an exception thrown inside setEndpointIdentificationAlgorithm itself, so it is
      // reported as a verification error and not as a JVM limit.
      throw AbstractSocketChannel.EXCEPTION_BUILDER.createGeneralException(SocketChannelMessageKey.TLS_HOSTNAME_VERIFICATION_ERR.name(), e.getMessage(), e);
    }
  }
}
