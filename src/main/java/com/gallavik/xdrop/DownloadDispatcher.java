/*
 * Holds a list of DownloadHandler listeners plus a processor and a loader, and runs transfer tasks
 * through them. dispatch asks every listener whether a task may start, hands accepted incomplete
 * tasks to the processor, posts one notification per listener and tells the loader the task is
 * finished. Exceptions are offered to each listener's onError. submitPending takes the loader's
 * pending tasks and submits each, wrapped, to the shared executor. Subclasses supply map-like
 * storage through the abstract members, which toArray builds on.
 */
package com.gallavik.xdrop;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class DownloadDispatcher {

   public Object processor;
   public Object loader;
   /**
    * Created as a CopyOnWriteArrayList; dispatch and notifyObservers cast it to that type, so any
    * other Collection makes them throw ClassCastException.
    */
   public Collection listeners;


   public DownloadDispatcher() {
      this.processor = null;
      this.loader = null;
      this.listeners = new CopyOnWriteArrayList();
   }

   /**
    * Leaves processor, loader and listeners null, so dispatch, notifyObservers and submitPending
    * need them assigned before use.
    */
   public DownloadDispatcher(int unused) {
   }

   /**
    * Equal when same reference, or other is a Set of the same size whose elements all appear in
    * set; a NullPointerException or ClassCastException from the sets counts as not equal.
    */
   public static <T> boolean setEquals(Set<T> set, Object other) {
      boolean equal = true;
      if(set == other) {
         equal = true;
      } else if(!(other instanceof Set)) {
         equal = false;
      } else {
         Set otherSet = (Set)other;

         try {
            int size = set.size();
            int otherSize = otherSet.size();
            if(size != otherSize) {
               equal = false;
            } else {
               equal = set.containsAll(otherSet);
            }
         } catch (NullPointerException e) {
            equal = false;
         } catch (ClassCastException e) {
            equal = false;
         }
      }

      return equal;
   }

   /**
    * Removes each key not in keep through the key set iterator so removal reaches the map; returns
    * true only when the size changed.
    */
   public static <K, V> boolean retainAll(Map<K, V> map, Collection<?> keep) {
      int size = map.size();
      Iterator iterator = map.keySet().iterator();

      while(iterator.hasNext()) {
         if(!keep.contains(iterator.next())) {
            iterator.remove();
         }
      }

      int newSize = map.size();
      boolean changed;
      if(size != newSize) {
         changed = true;
      } else {
         changed = false;
      }

      return changed;
   }

   /**
    * Fills array with getEntry(i, offset) per index, allocating a same-type array when the given
    * one is too short; with room left the slot after the last entry is nulled, e.g. size 2 into
    * length 4 writes slots 0 and 1 and nulls slot 2.
    */
   public Object[] toArray(int offset, Object[] array) {
      int size = this.size();
      if(array.length < size) {
         array = (Object[])((Object[])Array.newInstance(array.getClass().getComponentType(), size));
      }

      for(int i = 0; i < size; ++i) {
         array[i] = this.getEntry(i, offset);
      }

      if(array.length > size) {
         array[size] = null;
      }

      return array;
   }

   public abstract void clear();

   public abstract Object getEntry(int index, int offset);

   public abstract Map getMap();

   public abstract int indexOfKey(Object key);

   public abstract int indexOfValue(Object value);

   public abstract void put(Object key, Object value);

   public abstract void removeAt(int index);

   public abstract Object setValue(int index, Object value);

   public abstract int size();

   // Runs the task if every listener accepts it; listeners are told about failures
   public boolean dispatch(TransferTask task) {
      CopyOnWriteArrayList listeners = (CopyOnWriteArrayList)this.listeners;
      boolean accepted = true;
      boolean finished = false;

      try {
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            DownloadHandler listener = (DownloadHandler)iterator.next();
            // A listener that throws from canStart counts as refusing, and the first refusal ends
            // the scan.
            boolean allowed = false;

            try {
               allowed = listener.canStart(task);
            } catch (Exception e) {
            }

            if(!allowed) {
               accepted = false;
               break;
            }
         }

         if(accepted) {
            // A task whose bytesDone equals a nonzero length skips the processor; a zero length
            // always goes to the processor.
            boolean complete = task.bytesDone == task.length && task.length != 0L;
            if(!complete) {
               ((TaskObserver)this.processor).process(task);
               complete = true;
            }

            // complete is always true here, so the finally block reports the task finished to the
            // loader before false is returned.
            finished = complete;
            this.notifyObservers(task);
            return false;
         }
      } catch (Exception e) {
         // Any exception while checking or processing marks the task finished and offers it to
         // every listener's onError; the result is true if any listener returned true.
         finished = true;
         boolean handled = false;
         Iterator iterator = listeners.iterator();

         while(iterator.hasNext()) {
            DownloadHandler listener = (DownloadHandler)iterator.next();

            try {
               if(listener.onError(task, e)) {
                  handled = true;
               }
            } catch (Exception ignored) {
            }
         }

         return handled;
      } finally {
         if(finished) {
            ((ContentLoader)this.loader).onTaskFinished(task);
         }
      }

      ((ContentLoader)this.loader).onTaskFinished(task);
      // Reached only when a listener refused; finished stays false, so the loader is told directly
      // above rather than in finally.
      return false;
   }

   public void notifyObservers(TransferTask task) {
      Iterator iterator = ((CopyOnWriteArrayList)this.listeners).iterator();

      while(iterator.hasNext()) {
         DownloadHandler listener = (DownloadHandler)iterator.next();

         try {
            // Each listener gets its own WifiEventTask with argument 5 posted through
            // DelayedTaskUtils; a task that is not a DownloadTask throws here and that listener is
            // skipped.
            DownloadTask downloadTask = (DownloadTask)task;
            WifiEventTask event = new WifiEventTask(listener, downloadTask, 5);
            DelayedTaskUtils.post(event);
         } catch (Exception e) {
         }
      }

   }

   public void submitPending() {
      ArrayList pending = ((ContentLoader)this.loader).getPendingTasks();
      if(pending != null && !pending.isEmpty()) {
         Iterator iterator = pending.iterator();

         while(iterator.hasNext()) {
            TransferTask task = (TransferTask)iterator.next();
            BaseTask3 wrapper = new WifiEventTask(this, task, 3);

            try {
               // Any Throwable from submission is ignored so the remaining pending tasks are still
               // submitted.
               DelayedTaskUtils.executor.submit((TaskRunnable)wrapper.runnable);
            } catch (Throwable e) {
            }
         }
      }

   }
}
