package com.amazon.support.channels;

import com.amazon.support.exceptions.ErrorException;

import java.nio.ByteBuffer;

/**
 * Channel callback. Used by the registrant to process the data received.
 */
public interface ISocketChannelReadCallback {
  /**
   * This method is invoked when data is received by the channel.
   */
  void read(ByteBuffer buffer) throws ErrorException;
};
