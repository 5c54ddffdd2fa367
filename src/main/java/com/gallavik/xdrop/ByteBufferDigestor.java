/*
 * Feeds a MessageDigest a byte array followed by a long written as eight big-endian bytes, reusing
 * one shared ByteBuffer for that encoding.
 */
package com.gallavik.xdrop;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;

public final class ByteBufferDigestor implements DigestUpdater {

  public final ByteBuffer buffer;

  public ByteBufferDigestor() {
    this.buffer = ByteBuffer.allocate(8);
  }

  public ByteBufferDigestor(byte[] bytes, int limit) {
    this.buffer = (ByteBuffer) ((Buffer) ByteBuffer.wrap(bytes).order(ByteOrder.BIG_ENDIAN)).limit(limit);
  }

  @Override
  public final void update(byte[] bytes, Object obj, MessageDigest messageDigest) {
    Long value = (Long) obj;
    messageDigest.update(bytes);
    // The lock guards the shared buffer: resetting the position to 0 makes putLong overwrite the
    // first eight bytes before the backing array is digested.
    synchronized (this.buffer) {
      ((Buffer) this.buffer).position(0);
      messageDigest.update(this.buffer.putLong(value.longValue()).array());
    }
  }

  public final short getShortAt(int i) {
    // Example: with position 0 and limit 4, index 2 reads bytes 2 and 3, but index 3 returns -1
    // because only one byte is left.
    return this.buffer.remaining() - i >= 2 ? this.buffer.getShort(i) : -1;
  }
}
