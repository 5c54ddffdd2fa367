package com.gallavik.xdrop;

/**
 * One record of a transfer session: a single file (ContentItem, kind ITEM) or a folder tree
 * (CollectionItem, kind COLLECTION) sent to or received from a peer. Progress is transferred
 * out of size bytes; state follows WAITING -> PROCESSING -> COMPLETED or ERROR.
 */
public abstract class TransferItem {
    public ItemState state = ItemState.WAITING;
    public TransferDirection direction;
    /** Record id shared by both ends of the transfer; id is the same string. */
    public String recordId;
    public String id;
    public String itemId;
    public String targetId;
    public String key;
    public String sessionId;
    public String peerId;
    public String deviceId;
    public String peerAddress;
    public String fileName;
    public long size;
    public long transferred;
    /** Creation time (ms), used to pick records by range. */
    public long time = System.currentTimeMillis();
    public long order;
    public long expireTime;
    public boolean isNew = true;
    public boolean resumable;
    public boolean started;
    public boolean cancelled;
    public boolean failed;
    public boolean dismissed;
    public boolean ignored;
    /** The failed download, when state is ERROR. */
    public Download error;
    public QrCodeDetector detector;
    public QrCodeDetector appInfo;
    public QrCodeDetector qrInfo;

    public abstract ItemKind getKind();

    public final ItemKind kind() {
        return getKind();
    }

    /** The file of an ITEM record; null for a collection. */
    public FileItem getContent() {
        return null;
    }

    /** The tree of a COLLECTION record; null for a single file. */
    public CollectionInfo getCollection() {
        return null;
    }

    public final FileItem getItem() {
        return getContent();
    }

    public final FileItem getFile() {
        return getContent();
    }

    public final FileItem getFileItem() {
        return getContent();
    }

    /** The content the record describes (type, id, path). */
    public final FileItem getMeta() {
        return getContent();
    }

    public final FileItem getMetadata() {
        return getContent();
    }

    public String getKey() {
        return key != null ? key : recordId;
    }

    public String getPath() {
        FileItem file = getContent();
        if (file != null) {
            return file.localPath != null && direction == TransferDirection.RECEIVE ? file.localPath : file.path;
        }
        CollectionInfo collection = getCollection();
        return collection != null ? collection.path : null;
    }

    public long getSize() {
        return totalSize();
    }

    /** Bytes to move: the file's length or the whole tree's size, else the recorded size. */
    public long totalSize() {
        FileItem file = getContent();
        if (file != null && file.size > 0) {
            return file.size;
        }
        CollectionInfo collection = getCollection();
        if (collection != null && collection.totalSize > 0) {
            return collection.totalSize;
        }
        return size;
    }

    public final boolean isCanceled() {
        return cancelled;
    }

    public final boolean isIgnored() {
        return ignored;
    }

    public final boolean isFinished() {
        return state == ItemState.COMPLETED || state == ItemState.ERROR;
    }

    /** State derived from the progress flags. */
    public ItemState computeState() {
        if (failed || error != null) {
            return ItemState.ERROR;
        }
        long total = totalSize();
        if (total > 0 && transferred >= total) {
            return ItemState.COMPLETED;
        }
        if (started || transferred > 0) {
            return ItemState.PROCESSING;
        }
        return ItemState.WAITING;
    }

    /** Same as totalSize(). */
    public long getTotalSize() {
        return totalSize();
    }

    /** Type of the file or of the folder tree the record carries; FILE when neither is known. */
    public ContentType getContentType() {
        FileItem file = getContent();
        if (file != null && file.type != null) {
            return file.type;
        }
        CollectionInfo collection = getCollection();
        return collection != null ? collection.type : ContentType.FILE;
    }

    /** Same as getContentType(). */
    public ContentType getCategory() {
        return getContentType();
    }

    /** Number of files moved: the tree's file count for a collection, else 1. */
    public int getItemCount() {
        CollectionInfo collection = getCollection();
        return collection != null ? collection.fileCount : 1;
    }
}
