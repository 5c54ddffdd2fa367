/*
 * Sink contract that adds typed writers, each returning the sink so calls chain, and is also a
 * writable channel; flush declares no checked exception.
 */
package com.gallavik.xdrop;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends DataSink, WritableByteChannel {
   BufferedSink writeBytes(byte[] source);

   BufferedSink writeByte(int value);

   BufferedSink writeShort(int value);

   BufferedSink writeInt(int value);

   BufferedSink writeDecimalLong(long value);

   BufferedSink writeUtf8(String value);

   @Override
   void flush();
}
