/*
 * Forwards reads from an Http1Codec source and, at the first end of stream, sets exhausted and
 * calls finish(true, null) once; later reads return -1 without reading further. Closing before
 * exhaustion calls finish(false, null) instead, and a second close does nothing.
 */
package com.gallavik.xdrop;

public final class EofTrackingSource extends ForwardingSourceBase {

   public boolean exhausted;


   public EofTrackingSource(Http1Codec source) {
      super(source);
   }

   @Override
   public final long read(Buffer2 sink, long byteCount) {
      if(byteCount < 0L) {
         throw new IllegalArgumentException("byteCount < 0: " + byteCount);
      } else if(super.closed) {
         throw new IllegalStateException("closed");
      } else if(this.exhausted) {
         return -1L;
      } else {
         long read = super.read(sink, byteCount);
         if(read == -1L) {
            this.exhausted = true;
            this.finish(true, null);
            return -1L;
         } else {
            return read;
         }
      }
   }

   @Override
   public final void close() {
      if(!super.closed) {
         if(!this.exhausted) {
            this.finish(false, null);
         }
         super.closed = true;
      }
   }
}
