package com.gallavik.xdrop;

import java.util.ArrayList;

/**
 * One item being received: where it is fetched from (baseUrl, the sender's server) and written to
 * (targetFile, under the storage folder), how far it got (bytesDone of length) and its stats.
 * item is the received TransferItem (also kept in data for the queue); download is the history
 * record of a folder tree, set for collections.
 */
public final class DownloadTask extends TransferTask {
    public final Object item;
    public Object download;
    public String baseUrl;
    public StorageFile targetFile;
    public String path;
    public String status;
    public final TransferStats stats = new TransferStats();
    /** Names of a collection's files already written, so a retry skips them. */
    public final ArrayList<String> completedNames = new ArrayList<>();
    public long delayMs;
    public long resultSize;
    /**
     * Off: the body is read by a second thread into buffers and written as they fill, with
     * progress reported on the way; on: one sequential read that reports only at the end.
     */
    public boolean useCache;
    public boolean multiThreaded;
    public boolean resumable;

    public DownloadTask(TransferItem item, String baseUrl, StorageFile targetFile) {
        this.item = item;
        this.data = item;
        this.id = item.id;
        this.baseUrl = baseUrl;
        this.targetFile = targetFile;
        this.path = targetFile != null ? targetFile.getPath() : null;
        this.length = item.getSize();
        this.resumable = item.resumable;
    }

    public TransferItem getItem() {
        return (TransferItem) item;
    }
}
