/*
 * Queues download tasks and also indexes them by their TransferItem key. The constructor makes the
 * TaskStore the parent, and every add and remove goes through that parent as a ContentLoader
 * followed by refreshStore. process picks a disk writer by the exact class of the item and times
 * its execute call. removeByKey and removeInRange cancel tasks found by key, either through the
 * store or through the per-key lists.
 */
package com.gallavik.xdrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TaskQueue extends MapCollections implements TaskObserver {
   public final TaskStore store;
   public final HashMap recordsByKey;

   public TaskQueue() {
      this.key = this;
      this.store = new TaskStore();
      // The parent must be set to the store before any addRecord or remove call, because those
      // cast parent to ContentLoader.
      this.parent = this.store;
      this.recordsByKey = new HashMap<>();
   }

   public final void addRecord(DownloadTask task) {
      ((ContentLoader)this.parent).add(task);
      this.refreshStore();
      String key = ((TransferItem)task.data).key;
      List records = (List)this.recordsByKey.get(key);
      if (records == null) {
         records = new ArrayList<>();
         this.recordsByKey.put(key, records);
      }

      records.add(task);
   }

   @Override
   public final void process(TransferTask task) throws Download {
      DownloadTask downloadTask = (DownloadTask)task;
      Class itemClass = ((TransferItem)downloadTask.data).getClass();
      PresenterHolder holder = DiskTask.defaultHolder;
      DiskTask diskTask;
      // The class must match exactly, so subclasses of ContentItem or CollectionItem fall through
      // to the IllegalArgumentException.
      if (itemClass == ContentItem.class) {
         diskTask = new CacheFileWriter();
      } else {
         if (itemClass != CollectionItem.class) {
            throw new IllegalArgumentException("invalid record class type:" + itemClass.getName());
         }

         CollectionDownloadTask collectionTask = new CollectionDownloadTask();
         diskTask = collectionTask;
         collectionTask.processedCount = 0;
      }

      TransferStats stats = downloadTask.stats;
      // measures how long the task takes
      stats.receivedBytes = System.currentTimeMillis();
      diskTask.execute(downloadTask, new ConfirmListener(10, this));
      stats.receivedBytes = System.currentTimeMillis() - stats.receivedBytes;
   }

   public final void removeByKey(String key) {
      // The store is searched a second time after the first removal, so at most two tasks with the
      // same key are cancelled per call.
      TransferTask task = this.store.find(key);
      if (task != null) {
         task.cancel();
         ((ContentLoader)this.parent).remove(task);
         this.refreshStore();
         task = this.store.find(key);
         if (task != null) {
            task.cancel();
            ((ContentLoader)this.parent).remove(task);
            this.refreshStore();
         }

      }
   }

   public final void removeInRange(long from, String key, long to) {
      List records = (List)this.recordsByKey.get(key);
      if (records != null) {
         for (TransferTask task : (List<TransferTask>) records) {
            long expireTime = ((TransferItem)((DownloadTask)task).data).expireTime;
            // A task with expireTime 0 is always cancelled. Other tasks are cancelled only when
            // expireTime lies strictly between from and to, so a task that equals either bound is
            // kept.
            if (expireTime == 0L) {
               task.cancel();
               ((ContentLoader)this.parent).remove(task);
               this.refreshStore();
            } else if (expireTime > from && expireTime < to) {
               task.cancel();
               ((ContentLoader)this.parent).remove(task);
               this.refreshStore();
            }
         }
      }
   }
}
