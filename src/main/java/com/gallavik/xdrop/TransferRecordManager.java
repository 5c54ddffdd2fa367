/*
 * Maps progress callbacks, keyed by a peer string and a query string, to TransferItem records and
 * drives their state. startProcessing, updateProgress and completeProgress first call getRecord,
 * which resolves and caches the record, and do nothing on null. For collection items, positions
 * keeps a resume offset per peerId+recordId with the query it came from, so reported bytes are
 * that offset plus the current piece. Completion notifies the owning BatchSender, its task cache
 * and, when present, its history store.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;
import android.util.Pair;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/* 传输记录管理，其中包括进度以及断点信息 */
public final class TransferRecordManager {
  public final HashMap positions; /* 缓存了断点信息 */
  public final ContentItem dummyRecord; /* 非 raw 文件的占位记录 */
  /**
   * Keyed by ModeUtils.join(peer, query); each entry holds either a resolved record or
   * dummyRecord.
   */
  public final HashMap recordCache;
  public final BatchSender owner; /* 父组件 */

  public TransferRecordManager(BatchSender batchSender) {
    this.owner = batchSender;
    this.recordCache = new HashMap();
    this.positions = new HashMap();
    TransferDirection transferDirection = TransferDirection.SEND;
    ContentItem contentItem = new ContentItem();
    contentItem.direction = transferDirection;
    String recordId = "dummy";
    contentItem.recordId = recordId;
    this.dummyRecord = contentItem;
  }

  /**
   * Stores (query, position) under key str when str2 has a "position" parameter that parses as a
   * long, e.g. 4096; a null parse, an empty value or a non-number leaves the map unchanged.
   * Callers hold the positions lock.
   */
  public final void savePosition(String str, String str2) {
    HashMap params = MenuHelper.parseQuery(str2);
    if (params == null) {
      return;
    }
    String str3 = (String) params.get("position");
    try {
      if (!TextUtils.isEmpty(str3)) {
        this.positions.put(str, new Pair(str2, Long.parseLong(str3)));
      }
    } catch (NumberFormatException e) {
    }
  }

  public final TransferItem getRecord(String str, String str2) {
    String key = ModeUtils.join(str, str2);
    TransferItem transferItem = (TransferItem) this.recordCache.get(key);
    if (transferItem != null) {
      // A cached dummy marks a known non-raw request, which is answered with null without
      // reparsing.
      if (transferItem == this.dummyRecord) {
        return null;
      }
      return transferItem;
    }
    HashMap params = MenuHelper.parseQuery(str2);
    if (params == null) {
      return null;
    }
    String str3 = (String) params.get("recordid");
    String str4 = (String) params.get("filetype");
    // No filetype gives null without caching, so the next call parses again.
    if (TextUtils.isEmpty(str4)) {
      return null;
    }
    if (str4.equalsIgnoreCase("raw")) {
      PeerInfo2 peerInfo2 = PeerRegistry.find(str);
      if (peerInfo2 == null) {
        return null;
      }
      // With a recordid, taskCache is tried first, then the history store as a SEND record; a
      // record found there is put back into taskCache.
      if ((!TextUtils.isEmpty(str3))) {
        transferItem = this.owner.taskCache.get(peerInfo2.peerId, str3);
        if (transferItem == null) {
          HistoryStore store = this.owner.callback;
          if (store != null) {
            TransferDirection transferDirection = TransferDirection.SEND;
            String peerId = peerInfo2.peerId;
            transferItem = ((CacheHolder) store).loadRecord(transferDirection, str3, peerId);
            if (transferItem != null) {
              this.owner.taskCache.put(peerInfo2.peerId, transferItem);
            }
          }
        }
      }
      // Without a recordid, the record is found by metadata: collection_share_id wins when given;
      // otherwise the id that idsByKey maps for the type and metadata id is used, read under the
      // taskCache lock.
      if (TextUtils.isEmpty(str3)) {
        ContentType contentType = ContentType.fromName((String) params.get("metadatatype"));
        String str5 = (String) params.get("metadataid");
        String str6 = (String) params.get("collection_share_id");
        if (contentType == null || TextUtils.isEmpty(str5)) {
          return null;
        }
        if (!TextUtils.isEmpty(str6)) {
          transferItem = this.owner.taskCache.get(peerInfo2.peerId, str6);
        } else {
          TaskCache taskCache = this.owner.taskCache;
          String peerId = peerInfo2.peerId;
          synchronized (taskCache) {
            String metadataKey = TaskCache.makeKey(contentType, str5);
            transferItem = taskCache.get(peerId, (String) taskCache.idsByKey.get(metadataKey));
          }
        }
      }
      if (transferItem != null) {
        this.recordCache.put(key, transferItem);
      }
      return transferItem;
    }
    this.recordCache.put(key, this.dummyRecord);
    return null;
  }

  /**
   * j equal to j2 means the piece finished; any other pair marks the record ERROR.
   */
  public final void completeProgress(String str, String str2, long j, long j2) {
    TransferItem record = getRecord(str, str2);
    if (record == null) {
      return;
    }
    if (j == j2) {
      this.recordCache.remove(str + str2);
      if (record instanceof ContentItem) {
        record.transferred = j2;
        TaskCache taskCache = this.owner.taskCache;
        String peerId = record.peerId;
        taskCache.removeByKey(peerId, record.getMetadata().type, record.getMetadata().id);
        this.owner.onItemFinished(record, true, null);
      } else {
        synchronized (this.positions) {
          String str4 = record.peerId + record.recordId;
          Pair pair = (Pair) this.positions.get(str4);
          // Example: a saved offset of 1000 and a 500-byte piece (j = j2 = 500) make j2 1500,
          // which is stored as the new offset; with a totalSize of 2000, only progress is
          // reported. A missing offset, or one from another query, ends the call here.
          if (pair != null && str2.equals(pair.first)) {
            j2 += ((Long) pair.second).longValue();
            record.transferred = j2;
            if (j == j2) {
              this.positions.remove(str4);
            } else {
              this.positions.put(str4, new Pair(str2, Long.valueOf(j2)));
            }
          } else {
            return;
          }
        }
        // From here on, j is the record's total size, and the history store is credited with it.
        j = record.totalSize();
        if (j != j2) {
          BatchSender.notifyProgress(this.owner, record, j, j2);
          return;
        } else {
          this.owner.taskCache.remove(record.peerId, record.recordId);
          this.owner.onItemFinished(record, true, null);
        }
      }
      HistoryStore store = this.owner.callback;
      if (store != null) {
        TransferDirection transferDirection = TransferDirection.SEND;
        ((CacheHolder) store).addTransferredBytes(transferDirection, j);
        ((CacheHolder) this.owner.callback).addCompletedCount(transferDirection, 1);
        return;
      }
      return;
    }
    record.state = ItemState.ERROR;
  }

  /**
   * For a CollectionItem, the first call seeds its offset from str2, and j2 becomes offset plus
   * piece bytes only when the stored query matches, e.g. 1000 + 200 = 1200 against totalSize. The
   * peer's connection is marked active on every call.
   */
  public final void updateProgress(String str, String str2, long j, long j2) {
    TransferItem record = getRecord(str, str2);
    if (record == null) {
      return;
    }
    if (record instanceof CollectionItem) {
      synchronized (this.positions) {
        String str3 = record.peerId + record.recordId;
        if (!this.positions.containsKey(str3)) {
          savePosition(str3, str2);
        }
        Pair pair = (Pair) this.positions.get(str3);
        if (pair != null && str2.equals(pair.first)) {
          j2 += ((Long) pair.second).longValue();
        }
        j = record.totalSize();
      }
    }
    record.transferred = j2;
    this.owner.session.connection.markActive(record.peerId);
    BatchSender.notifyProgress(this.owner, record, j, j2);
  }

  public final void startProcessing(long j, String str, String str2) {
    TransferItem record = getRecord(str, str2);
    if (record == null) {
      return;
    }
    boolean shouldNotify = true;
    // A collection already PROCESSING, as when a later piece starts, does not notify listeners
    // again.
    if (record.getKind() == ItemKind.COLLECTION) {
      if (record.state == ItemState.PROCESSING) {
        shouldNotify = false;
      }
    }
    record.state = ItemState.PROCESSING;
    HistoryStore store = this.owner.callback;
    if (store != null) {
      ((CacheHolder) store).updateState(record.direction, record.recordId, record.peerId, ItemState.PROCESSING);
    }
    if (record.getKind() == ItemKind.COLLECTION) {
      synchronized (this.positions) {
        // Each start reseeds the offset from the new query, overwriting any previous one.
        savePosition(record.peerId + record.recordId, str2);
      }
      record.totalSize();
    }
    if (shouldNotify) {
      // cancelled is reset before listeners run; an exception from one listener is swallowed so
      // the rest still get onStarted.
      record.cancelled = false;
      for (ContentListener listener : (CopyOnWriteArrayList<ContentListener>) this.owner.listeners) {
        try {
          listener.onStarted(record);
        } catch (Exception e) {
        }
      }
    }
  }
}
