/*
 * Keys for channel error messages; callers pass a constant's name() to the exception builder.
 */
package com.amazon.support.channels;

public enum SocketChannelMessageKey {
  CHANNEL_GENERAL_ERR,
  CHANNEL_SERVER_CLOSED,
  TLS_HOSTNAME_VALIDATION_ERR_JVM_NOT_CAPABLE,
  TLS_HOSTNAME_VERIFICATION_ERR,
  TLS_HOSTNAME_VERIFICATION_ERR_JVM_PREVENTING_ACCESS;
}
