/*
 * Supplies AppConfig's atomic field operations through five AtomicReferenceFieldUpdaters passed in
 * by the caller. Two of them write ThreadNode fields and three act on Future2 fields. Link and
 * thread writes use lazySet. The three compare-and-set methods share one retry loop: it returns
 * true on the first successful swap and false once the field no longer holds the expected value.
 */
package com.gallavik.xdrop;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class AtomicUpdaters extends AppConfig {
   /**
    * threadUpdater and nextUpdater are applied to ThreadNode objects; stateUpdater, valueUpdater
    * and casNextUpdater are applied to Future2 objects.
    */
   public final AtomicReferenceFieldUpdater threadUpdater;
   public final AtomicReferenceFieldUpdater nextUpdater;
   public final AtomicReferenceFieldUpdater casNextUpdater;
   public final AtomicReferenceFieldUpdater stateUpdater;
   public final AtomicReferenceFieldUpdater valueUpdater;

   public AtomicUpdaters(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater casNextUpdater, AtomicReferenceFieldUpdater stateUpdater, AtomicReferenceFieldUpdater valueUpdater) {
      this.threadUpdater = threadUpdater;
      this.nextUpdater = nextUpdater;
      this.casNextUpdater = casNextUpdater;
      this.stateUpdater = stateUpdater;
      this.valueUpdater = valueUpdater;
   }

   @Override
   public final void setNext(ThreadNode node, ThreadNode next) {
      // lazySet is an ordered store without a full volatile barrier, so other threads may see the
      // new link a little later.
      this.nextUpdater.lazySet(node, next);
   }

   @Override
   public final void setThread(ThreadNode node, Thread thread) {
      this.threadUpdater.lazySet(node, thread);
   }

   @Override
   public final boolean compareAndSetState(Future2 future, ChainNode expected) {
      AtomicReferenceFieldUpdater updater = this.stateUpdater;
      // The new state is always ChainNode.EMPTY; callers choose only the expected value.
      ChainNode replacement = ChainNode.EMPTY;

      boolean result;
      do {
         if(updater.compareAndSet(future, expected, replacement)) {
            result = true;
            return result;
         }
      } while(updater.get(future) == expected);

      result = false;
      return result;
   }

   @Override
   public final boolean compareAndSetValue(Future2 future, Object expected, Object update) {
      AtomicReferenceFieldUpdater updater = this.valueUpdater;

      boolean result;
      do {
         if(updater.compareAndSet(future, expected, update)) {
            result = true;
            return result;
         }
      } while(updater.get(future) == expected);

      result = false;
      return result;
   }

   @Override
   public final boolean compareAndSetNext(Future2 future, ThreadNode expected, ThreadNode update) {
      AtomicReferenceFieldUpdater updater = this.casNextUpdater;

      boolean result;
      do {
         if(updater.compareAndSet(future, expected, update)) {
            result = true;
            return result;
         }
      } while(updater.get(future) == expected);

      result = false;
      return result;
   }
}
