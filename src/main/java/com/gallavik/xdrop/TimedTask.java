/*
 * RankedBitSet subtype that passes a FileSource and a time to its superclass constructor.
 */
package com.gallavik.xdrop;

public final class TimedTask extends RankedBitSet {

   public TimedTask(FileSource source, long time) {
      super(source, time);
   }
}
