/*
 * Declares reads of bytes, shorts, ints, byte strings and UTF-8 text or lines, plus buffer access,
 * byte checks, skipping and a stream view.
 */
package com.gallavik.xdrop;

import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;

public interface BufferSource extends Source, ReadableByteChannel {
  Buffer2 buffer();

  boolean exhausted();

  void require(long byteCount);

  byte readByte();

  short readShort();

  int readInt();

  ByteString readByteString(long byteCount);

  String readUtf8(long byteCount);

  String readUtf8Line();

  long bufferedBytes();

  InputStream inputStream();

  void skip(long byteCount);
}
