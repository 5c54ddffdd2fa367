/*
 * Hands out buffers on demand, creating them lazily up to maxBuffers and then waiting for a free
 * one.
 */
package com.gallavik.xdrop;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class BufferPool {

  public final LinkedBlockingQueue pool;
  public final LinkedBlockingQueue freeBuffers;
  public final int bufferSize;
  public final int maxBuffers;
  public int allocated;

  public boolean running;
  public boolean paused;

  public BufferPool(int buffers) {
    this.pool = new LinkedBlockingQueue();
    this.freeBuffers = new LinkedBlockingQueue();
    // Every buffer created by take uses this fixed size of 524288.
    this.bufferSize = 524288;
    this.maxBuffers = buffers;
    this.running = true;
    this.paused = false;
  }

  /**
   * Allocates a new buffer only when none is free and fewer than maxBuffers exist, then polls up
   * to one second; for example with maxBuffers 2, the third take on an empty queue waits and
   * returns null if none arrives.
   */
  public final FixedByteBuffer take() throws InterruptedException {
    LinkedBlockingQueue pool = this.freeBuffers;
    if (pool.isEmpty() && this.allocated < this.maxBuffers) {
      pool.add(new FixedByteBuffer(this.bufferSize));
      this.allocated++;
    }
    return (FixedByteBuffer) pool.poll(1000, TimeUnit.MILLISECONDS);
  }
}
