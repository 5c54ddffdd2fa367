/*
 * An InputStream wrapper that forwards every call to wrapped. The read and skip methods catch
 * IOException, store it in pendingError and return -1 or 0, so callers see end of stream and must
 * check pendingError afterward to tell a failure from real end of data.
 */
package com.gallavik.xdrop;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;

public final class PooledInputStream extends InputStream {
   public static final ArrayDeque POOL = new ArrayDeque<>(0);
   public InputStream wrapped;
   public IOException pendingError;

   @Override
   public final int available() throws IOException {
      return this.wrapped.available();
   }

   @Override
   public final void close() throws IOException {
      this.wrapped.close();
   }

   @Override
   public final void mark(int readLimit) {
      this.wrapped.mark(readLimit);
   }

   @Override
   public final boolean markSupported() {
      return this.wrapped.markSupported();
   }

   @Override
   public final int read(byte[] buffer) {
      try {
         int read = this.wrapped.read(buffer);
         return read;
      } catch (IOException e) {
         this.pendingError = e;
         return -1;
      }
   }

   @Override
   public final synchronized void reset() throws IOException {
      this.wrapped.reset();
   }

   /**
    * Clears both fields before offering the instance to the shared POOL under its lock. After
    * recycle, wrapped is null, so every forwarding call fails until a new stream is assigned.
    */
   public final void recycle() {
      this.pendingError = null;
      this.wrapped = null;
      ArrayDeque pool = POOL;
      synchronized(pool) {
         pool.offer(this);
      }
   }

   @Override
   public final long skip(long count) {
      try {
         return this.wrapped.skip(count);
      } catch (IOException e) {
         this.pendingError = e;
         return 0L;
      }
   }

   @Override
   public final int read(byte[] buffer, int offset, int length) {
      try {
         return this.wrapped.read(buffer, offset, length);
      } catch (IOException e) {
         this.pendingError = e;
         return -1;
      }
   }

   @Override
   public final int read() {
      try {
         int read = this.wrapped.read();
         return read;
      } catch (IOException e) {
         this.pendingError = e;
         return -1;
      }
   }
}
