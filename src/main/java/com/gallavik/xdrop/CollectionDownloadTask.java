/*
 * Downloads a shared collection into local storage, either as one resumable file or item by item.
 * execute first checks for cancellation; a resumable transfer then fetches the whole collection
 * from baseUrl into a cache file and moves it to the target, while otherwise the target folder is
 * created and each item of a flat collection, or each file of a nested tree through transferTree,
 * goes to transferItem. transferItem builds the item URL with the current byte offset, downloads
 * into a cache file with retries, moves the result into place and updates bytesDone,
 * completedNames, progress and stats on the shared DownloadTask. processedCount carries across
 * these calls so the last item can be recognised.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public final class CollectionDownloadTask extends DiskTask {
    /**
     * Number of items handed to transferItem so far on this instance, across flat and nested
     * walks; compared with fileCount - 1 to flag the last item.
     */
    public int processedCount;

    /**
     * Throws Download with code 12 when no cache file can be made or the result cannot be placed,
     * and with code 1 when the download never passes its checksum.
     */
    public static void transferItem(HttpDataFetcher httpDataFetcher, DownloadTask downloadTask, CollectionItem2 collectionItem2, ContentType contentType, StorageFile storageFile, boolean isLast, ConfirmListener confirmListener) throws Download {
        // An item already on disk whose key is in completedNames is counted but not fetched again:
        // its length is added to bytesDone, progress is reported and the collection's finished
        // flag is set.
        if (storageFile.exists()) {
            String key = collectionItem2.getKey();
            if (downloadTask.completedNames.contains(key)) {
                downloadTask.bytesDone += storageFile.length2();
                confirmListener.onProgress(downloadTask, downloadTask.length, downloadTask.bytesDone);
                ((Download) downloadTask.download).getCollection().finished = true;
                return;
            }
        }
        String url;
        try {
            String str = downloadTask.baseUrl;
            String str2 = ((Download) downloadTask.download).recordId;
            String type = contentType.value;
            // Only the metadata id is URL-encoded; the record id appears as both recordid and
            // collection_share_id, and position carries bytesDone, so 2048 bytes done gives
            // position=2048.
            String encode2 = URLEncoder.encode(collectionItem2.metadataId, "UTF-8");
            long j = downloadTask.bytesDone;
            String str3 = ((Download) downloadTask.download).recordId;
            Locale locale = Locale.US;
            url = str + "?recordid=" + str2 + "&metadatatype=" + type + "&metadataid=" + encode2 + "&filetype=raw&position=" + j + "&collection_share_id=" + str3;
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so the URL is not expected to stay null here.
            url = null;
        }
        boolean isVirtual = storageFile.isVirtual();
        Download download = (Download) downloadTask.download;
        StorageFile cacheFile;
        try {
            // Virtual targets get a cache file in the download's cache folder, others one that
            // also takes the target's parent folder; both are named from the collection name, item
            // key and type.
            if (isVirtual) {
                cacheFile = CacheHelper.getCacheFile(download.cacheFolder, download.getCollection().name, collectionItem2.getKey(), download.getCollection().type, false);
            } else {
                cacheFile = CacheHelper.getCacheFileIn(storageFile.getParent(), download.cacheFolder, download.getCollection().name, collectionItem2.getKey(), download.getCollection().type, false);
            }
        } catch (Exception e) {
            throw new Download(12, "can not create cache file");
        }
        // Passed as the third FileDownloader argument, true when the task is not resumable.
        boolean notResumable = !downloadTask.resumable;
        FileDownloader fileDownloader = new FileDownloader(url, cacheFile, notResumable);
        HttpDataFetcher httpDataFetcher2 = httpDataFetcher;
        ArrayList<String> arrayList = downloadTask.completedNames;
        // True when no item has completed yet or this item is the last one; passed on as the
        // downloader's last execute argument.
        boolean isEmpty = arrayList.isEmpty() || isLast;
        long completedBytes = fileDownloader.completedSize;
        // Up to three attempts; an attempt that made progress resets the counter.
        int i = 0;
        while (i < 3) {
            long completedBefore = fileDownloader.completedSize;
            try {
                fileDownloader.execute(httpDataFetcher2, downloadTask, new ProgressTracker(confirmListener, downloadTask), isEmpty);
                break;
            } catch (Download e2) {
                i++;
                // Progress since this attempt began resets both the local and the task retry
                // counts and keeps the same downloader; with no progress, a fresh fetcher and a
                // URL with the current bytesDone replace it. The sequence fail, fail after
                // progress, fail, fail, fail ends after five attempts.
                if (fileDownloader.completedSize > completedBefore) {
                    downloadTask.retry = 0;
                    i = 0;
                } else {
                    httpDataFetcher2 = DiskTask.createFetcher();
                    try {
                        url = downloadTask.baseUrl + "?recordid=" + ((Download) downloadTask.download).recordId + "&metadatatype=" + contentType.value + "&metadataid=" + URLEncoder.encode(collectionItem2.metadataId, "UTF-8") + "&filetype=raw&position=" + downloadTask.bytesDone + "&collection_share_id=" + ((Download) downloadTask.download).recordId;
                    } catch (UnsupportedEncodingException e3) {
                        // keep the previous URL
                    }
                    fileDownloader = new FileDownloader(url, cacheFile, notResumable);
                }
            }
        }
        // Reached after a success or after three straight failures without progress; either way
        // only a passed checksum lets the item through.
        if (!fileDownloader.checksumPassed) {
            throw new Download(1, "network is failed");
        }
        // If the target already exists, a unique name in its parent is used instead of overwriting
        // it.
        StorageFile parent = storageFile.exists() ? storageFile.getParent() : null;
        StorageFile createUniqueFile = parent != null ? StorageFile.createUniqueFile(parent, storageFile.getName()) : storageFile;
        boolean moved;
        if (isVirtual) {
            moved = cacheFile.copyTo(createUniqueFile);
        } else {
            moved = cacheFile.renameTo2(createUniqueFile.getName());
        }
        // If copy or rename fails, a plain copy is tried with its errors ignored; success is
        // judged only by whether the destination exists.
        if (!moved) {
            try {
                DateUtils.copyFile(cacheFile, createUniqueFile);
            } catch (Exception e) {
            }
        }
        if (createUniqueFile.exists()) {
            // bytesDone grows by the item's total size, while stats.sentBytes grows by
            // completedSize minus the value read at the start of this call; if the downloader
            // starts a 1000-byte item at 600, that adds 1000 and 400.
            downloadTask.bytesDone += fileDownloader.totalSize;
            arrayList.add(collectionItem2.getKey());
            confirmListener.onProgress(downloadTask, downloadTask.length, downloadTask.bytesDone);
            downloadTask.stats.sentBytes += fileDownloader.completedSize - completedBytes;
            return;
        }
        throw new Download(12, "rename or copy failed from collection!", "rename or copy failed from collection!");
    }

    @Override
    public final void execute(DownloadTask downloadTask, ConfirmListener confirmListener) throws Download {
        // A cancelled task fails at once with code 8, before anything is fetched.
        if (downloadTask.cancelled.get()) {
            throw new Download(8, "");
        }
        // Resumable tasks fetch the whole collection as one file from baseUrl with up to three
        // attempts; an existing target ends the job at once, even on a retry.
        if (downloadTask.resumable) {
            int i2 = 0;
            while (i2 < 3) {
                StorageFile storageFile;
                StorageFile cacheFile;
                try {
                    storageFile = downloadTask.targetFile;
                    if (storageFile.exists()) {
                        return;
                    }
                    Download download = (Download) downloadTask.download;
                    CollectionInfo collection = download.getCollection();
                    boolean isVirtual = storageFile.isVirtual();
                    if (isVirtual) {
                        String name = collection.name;
                        // The collection name serves as both name and key for the cache file.
                        cacheFile = CacheHelper.getCacheFile(download.cacheFolder, name, name, collection.type, true);
                    } else {
                        StorageFile parent = storageFile.getParent();
                        String name = collection.name;
                        cacheFile = CacheHelper.getCacheFileIn(parent, download.cacheFolder, name, name, collection.type, true);
                    }
                    FileDownloader fileDownloader = new FileDownloader(downloadTask.baseUrl, cacheFile, false);
                    fileDownloader.execute(DiskTask.createFetcher(), downloadTask, null, false);
                    boolean moved;
                    if (isVirtual) {
                        moved = cacheFile.copyTo(storageFile);
                    } else {
                        moved = cacheFile.renameTo2(storageFile.getName());
                    }
                    // On a failed rename or copy the loop falls through to a single plain copy,
                    // which either succeeds and stops the loop or fails with code 12; it is not
                    // retried.
                    if (moved) {
                        return;
                    }
                } catch (Exception e2) {
                    // Any exception counts as an attempt; after the third, a Download is rethrown
                    // as is and anything else becomes code 1.
                    i2++;
                    if (i2 >= 3) {
                        throw e2 instanceof Download ? (Download) e2 : new Download(1, "network is failed");
                    }
                    continue;
                }
                try {
                    DateUtils.copyFile(cacheFile, storageFile);
                } catch (Exception e) {
                    throw new Download(12, "rename or copy failed from collection!", "rename or copy failed from collection!");
                }
                break;
            }
            return;
        }
        StorageFile createChild;
        StorageFile storageFile2;
        HttpDataFetcher createFetcher = DiskTask.createFetcher();
        // Item-by-item downloads need a base URL; an empty one fails with code 0.
        if (TextUtils.isEmpty(downloadTask.baseUrl)) {
            throw new Download(0, "");
        }
        CollectionInfo collection2 = ((Download) downloadTask.download).getCollection();
        int ordinal = collection2.type.ordinal();
        // Type ordinals 0, 1 and 3 are flat lists under the root, 7 is a folder tree, and any
        // other type downloads nothing here.
        if (ordinal != 0 && ordinal != 1 && ordinal != 3) {
            // nested folders
            if (ordinal == 7) {
                transferTree(createFetcher, downloadTask, collection2.root, downloadTask.targetFile, confirmListener);
            }
            return;
        }
        CollectionItem2 collectionItem2 = collection2.root;
        storageFile2 = downloadTask.targetFile;
        // The target is created as a folder through mkdirs when it is a DataFile, otherwise
        // through create.
        if (!storageFile2.exists()) {
            if (storageFile2 instanceof DataFile) ((DataFile) storageFile2).mkdirs(); else storageFile2.create();
        }
        ContentType contentType = ((Download) downloadTask.download).getCollection().type;
        int i3 = ((Download) downloadTask.download).getCollection().fileCount;
        Iterator it = collectionItem2.children.iterator();
        while (it.hasNext()) {
            CollectionItem2 collectionItem22 = (CollectionItem2) it.next();
            createChild = StorageFile.createChild(storageFile2, DateUtils.toSafeName(DateUtils.normalizePath(collectionItem22.relativePath)));
            // isLast is true only for the item reached when processedCount equals fileCount - 1;
            // with fileCount 3 that is the third item.
            transferItem(createFetcher, downloadTask, collectionItem22, contentType, createChild, i3 - 1 == this.processedCount, confirmListener);
            this.processedCount++;
            // After the transfer, the item's file length is set to its listed size when that size
            // is positive.
            if (collectionItem22.size > 0) {
                createChild.setLength(collectionItem22.size);
            }
        }
    }

    /**
     * Walks the tree depth first, creating each folder before its contents and naming children
     * from their normalised, sanitised relative paths.
     */
    public final void transferTree(HttpDataFetcher httpDataFetcher, DownloadTask downloadTask, CollectionItem2 collectionItem2, StorageFile storageFile, ConfirmListener confirmListener) throws Download {
        if (!storageFile.exists()) {
            if (storageFile instanceof DataFile) ((DataFile) storageFile).mkdirs(); else storageFile.create();
        }
        Iterator it = collectionItem2.children.iterator();
        while (it.hasNext()) {
            CollectionItem2 collectionItem22 = (CollectionItem2) it.next();
            if (collectionItem22.isDirectory) {
                transferTree(httpDataFetcher, downloadTask, collectionItem22, StorageFile.createChild(storageFile, DateUtils.toSafeName(DateUtils.normalizePath(collectionItem22.relativePath))), confirmListener);
            } else {
                StorageFile createChild = StorageFile.createChild(storageFile, DateUtils.toSafeName(DateUtils.normalizePath(collectionItem22.relativePath)));
                int i = ((Download) downloadTask.download).getCollection().fileCount;
                // Files in a tree always use ContentType.FILE, whatever the collection type, and
                // share processedCount with the flat walk.
                transferItem(httpDataFetcher, downloadTask, collectionItem22, ContentType.FILE, createChild, i - 1 == this.processedCount, confirmListener);
                this.processedCount++;
            }
        }
    }
}
