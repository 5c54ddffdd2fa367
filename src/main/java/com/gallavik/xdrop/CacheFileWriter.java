/*
 * Downloads a task's file into a cache file and then moves it onto the task's target file.
 * download first waits on task.lock for up to delayMs. It then picks a cache file, streams into it
 * with a FileDownloader fed by obtainFetcher(), and sends progress to the listener through a
 * ProgressTracker. If the checksum passed, it renames or copies the cache over the target. Finally
 * it adds the downloader's byte count and timing to task.stats.
 */
package com.gallavik.xdrop;

public final class CacheFileWriter extends DiskTask {

    @Override
    public final void download(DownloadTask task, ConfirmListener listener)
            throws Download
    {
        StorageFile cache = null;
        long delayMs = task.delayMs;
        if (delayMs > 0) {
            try {
                if (delayMs > 0) {
                    // Waiting on task.lock lets another thread that notifies the same lock end the
                    // delay early. An interrupt also ends the wait, and the download still goes
                    // ahead.
                    synchronized (task.lock) {
                        task.lock.wait(delayMs);
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
        StorageFile sourceFile = task.targetFile;
        boolean isVirtual = sourceFile.isVirtual();
        TransferItem item = (TransferItem) task.item;
        try {
            // A virtual target gets its cache file from CacheHelper's default location; any other
            // target gets one in its parent directory. Any failure becomes a Download error with
            // code 12.
            if (isVirtual) {
                cache = CacheHelper.getCacheFile(
                        item.fileName, null, item.getMeta().path,
                        item.getMeta().cacheType, task.useCache);
            } else {
                cache = CacheHelper.getCacheFileIn(sourceFile.getParent(), item.fileName, null,
                        item.getMeta().path, item.getMeta().cacheType, task.useCache);
            }
        } catch (Exception exception) {
            throw new Download(12, "create cache file failed");
        }

        HttpDataFetcher opened = obtainFetcher();

        FileDownloader downloader = new FileDownloader(task.baseUrl, cache, !task.useCache);
        // The starting completedSize is kept so stats count only this run's bytes. For example,
        // 400 bytes already cached and a resultSize of 1000 at the end add 600 to sentBytes.
        long bytesReadBefore = task.resultSize = downloader.completedSize;
        try {
            downloader.execute(opened, task, new ProgressTracker(task, listener), task.multiThreaded);
        } finally {
            // This runs in finally, so a passed checksum still moves the file even if execute
            // throws afterwards. A failed copy or rename falls back to copyFileQuiet, and the
            // error is raised only when the target is still missing.
            if (downloader.checksumPassed) {
                if (isVirtual ? !cache.copyTo(sourceFile) :
                        !cache.renameTo2(sourceFile.getPath())) {
                    try {
                        FileUtils.copyFileQuiet(cache, task.targetFile);
                    } catch (Exception ignored) {
                    }
                }
                if (!task.targetFile.exists()) {
                    throw new Download(12, "rename or copy failed!",
                            "rename or copy failed!");
                }
            }
        }
        TransferStats stats = task.stats;
        stats.sentBytes += task.resultSize - bytesReadBefore;
        TransferTimer speedStats = downloader.speedStats;
        stats.lastSentBytes = speedStats.sentSnapshot;
        stats.lastReceivedBytes = speedStats.receivedSnapshot;
        stats.startTime = speedStats.start;
        stats.lastTime = speedStats.last;
        stats.speed = speedStats.rate;
    }
}
