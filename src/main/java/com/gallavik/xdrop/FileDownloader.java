/*
 * Downloads one HTTP resource into a storage file, resuming from the bytes already on disk, then
 * compares an MD5 of the whole file with a hash sent in a response header. execute builds a
 * request whose range starts at completedSize and checks the status and lengths. It then calls
 * downloadToFile, which positions the writer and passes the stream either to a copy thread feeding
 * a buffer pool or to a sequential 64 KB loop. completedSize, totalSize and remoteSize are mutable
 * state shared by all these methods, and speedStats gathers timings along the way. Failures are
 * reported as Download exceptions carrying a numeric code.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;
import android.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.SneakyThrows;

public final class FileDownloader {
    public final String sourceUrl;
    public final StorageFile fileWriter;
    /**
     * The constructor fixes this at -1, which execute treats as no end bound for the range.
     */
    public final long rangeEnd;
    /**
     * completedSize counts bytes on disk and grows with each write, totalSize is the byte count at
     * which the copy loops stop, and remoteSize is the full size reported to the progress
     * callback.
     */
    public long completedSize, totalSize, remoteSize;
    /**
     * The parallel copy path runs only when both of these flags are true; the constructor sets
     * multiThreaded from resumeEnabled.
     */
    public boolean multiThreaded = false;
    public boolean parallelEnabled = true;
    /**
     * Becomes true only after verifyChecksum succeeds; execute's finally block reads it to decide
     * whether to send a final progress update.
     */
    public boolean checksumPassed = false;
    /**
     * Header names tried in order by verifyChecksum, where the first non-empty value wins; an
     * empty list means no checksum is checked.
     */
    public final ArrayList checksumHeaders = new ArrayList();
    public final TransferTimer speedStats;

    /**
     * Starting completedSize at the existing file length lets a later execute resume: a 4096-byte
     * file makes the request start at byte 4096.
     */
    public FileDownloader(String fileUrl, StorageFile fileWriter, boolean resumeEnabled) {
        TransferTimer stats = new TransferTimer();
        stats.requestTimer = null;
        stats.totalBytes = 0L;
        stats.writeTimer = null;
        stats.responseTime = 0L;
        stats.readTime = 0L;
        stats.writeTime = 0L;
        stats.maxBufferCount = 0L;
        stats.progressTime = 0L;
        stats.minSpeed = 0.0;
        stats.maxSpeed = 0.0;
        stats.speedTimer = null;
        stats.earlyBytes = 0L;
        this.speedStats = stats;
        this.sourceUrl = fileUrl;
        this.fileWriter = fileWriter;
        this.completedSize = fileWriter.exists() ? fileWriter.length2() : 0;
        this.multiThreaded = resumeEnabled;
        this.parallelEnabled = true;
        this.rangeEnd = -1;
    }

    public final MultiTypeHelper memoryPool = new MultiTypeHelper(23);

    @SneakyThrows
    public final void execute(HttpDataFetcher strategy, DownloadTask task, ProgressTracker callback, boolean closeConnection) {
        // Cancellation is checked before any network work is done.
        if (task != null && task.cancelled.get())
            throw new Download(8, "canceled by task");

        String url = sourceUrl;
        if (TextUtils.isEmpty(url))
            throw new Download(0, "empty source url", "url is empty");

        TransferTimer speedStats = this.speedStats;
        LapTimer requestTimer = new LapTimer();
        // This timer is lapped at several points; the first lap, taken after the response arrives,
        // becomes responseTime.
        requestTimer.lastNanos = requestTimer.startNanos = System.nanoTime();
        speedStats.requestTimer = requestTimer;

        PairTask requestTask = null;
        BaseTask3 response = null;
        long rangeStart = 0;
        int statusCode;
        String errorDetails;
        Pair<Long, Long> rangeInfo;
        try {
            try {
                requestTask = strategy.createRequest(url);
                requestTask.execute();
                requestTask.addPair("Accept-Ranges", "bytes");

                String header = null;
                if (!TextUtils.isEmpty(header)) {
                    requestTask.addPair("portal", header);
                }
                header = null;
                if (!TextUtils.isEmpty(header)) {
                    requestTask.addPair("trace_id", header);
                }

                if (closeConnection) {
                    requestTask.addPair("Connection", "Close");
                }

                // detect breakpoint related properties
                long requestStart = completedSize;
                long endPosition = rangeEnd;
                // A range is set only when resuming or when an end bound exists, so a fresh
                // download sends a plain request.
                if (requestStart > 0 || endPosition != -1) {
                    requestTask.startTime = requestStart;
                    requestTask.endTime = endPosition;
                }

                response = strategy.execute(requestTask);
                response.getHeader("Content-Type");
                statusCode = response.getStatusCode();
                speedStats.responseTime = speedStats.requestTimer.lap();

                long contentLength;
                // Only 200 and 206 count as success; every other status ends in a thrown Download.
                if (statusCode == 200 || statusCode == 206) {
                    contentLength = response.getContentLength();
                    remoteSize = contentLength;
                }
                else {
                    errorDetails = "Http Status:" + statusCode;
                    int xlabErrorCode = 0;
                    // For these three statuses up to 256 bytes of the error body are appended to
                    // the message; read failures are swallowed so the status error is still
                    // thrown.
                    if (statusCode == 404 || statusCode == 403 || statusCode == 410) {
                        xlabErrorCode = 5;
                        try {
                            InputStream errorStream = response.getInputStream();
                            byte[] buffer = new byte[256];
                            String errorMessage = "";
                            try {
                                int bytesRead = errorStream.read(buffer);
                                errorMessage = new String(buffer, 0, bytesRead, "UTF-8");
                            } catch (Exception ignored) {}
                            errorDetails = errorDetails + "; " + errorMessage;
                        } catch (Exception ignored) {}
                    }
                    throw new Download(xlabErrorCode, url, errorDetails);
                }

                rangeStart = 0;
                // A 200 means the whole body is coming despite any range, so writing restarts at
                // offset 0: with 4096 bytes on disk and a 10000-byte body, totalSize becomes
                // 10000.
                if (statusCode == 200) {
                    completedSize = 0;
                }
                if (statusCode == 206) {
                    // The first element of the parsed pair is taken as the range start and the
                    // second as the full size, so remoteSize reports the whole file rather than
                    // only this part.
                    rangeInfo = DownloadHelper.parseContentRange(response.getHeader("Content-Range"),
                            response.getContentLength());
                    if (rangeInfo == null) {
                        throw new Download(0, url, "bad range header");
                    }
                    rangeStart = (Long) rangeInfo.first;
                    remoteSize = (Long) rangeInfo.second;
                }

                // A negative length, such as an unknown one, is rejected before any bytes are
                // written.
                if (contentLength < 0 || remoteSize < 0) {
                    errorDetails = "length is less than 0" + " statusCode = " + statusCode + "fileSize = " + remoteSize
                            + " length = " + contentLength + " Content-Range = " + response.getHeader("Content-Range");
                    throw new Download(0, "", errorDetails);
                }
                // For a resume, 4096 bytes already on disk plus a contentLength of 5904 gives
                // totalSize 10000.
                totalSize = contentLength + completedSize;

                if (callback != null) {
                    try {
                        response.getHeader("Content-Range");
                    } catch (Exception ignored) {}
                    speedStats.requestTimer.lap();
                }

                // On a checksum mismatch the file is deleted, so the next attempt starts from zero
                // instead of resuming from bad data.
                downloadToFile(response.getInputStream(), completedSize, task, callback, strategy.retryLimit);
                if (!verifyChecksum(response)) {
                    fileWriter.delete();
                    throw new Download(15, "check sum failed, source url = " + url);
                }
                checksumPassed = true;
            }
            catch (FileNotFoundException e) {
                throw new Download(12, e, "can not create file");
            } catch (IOException e) {
                throw new Download(1, e, e.getClass().getName() + ":" + e.getMessage());
            } catch (Download e) {
                throw e;
            } catch (RuntimeException e) {
                throw new Download(0, e, e.getClass().getName() + ":" + e.getMessage());
            }
        } finally {
            // The finally block runs on success and failure alike: it disconnects, sends the final
            // progress, and reports bytes moved in this attempt, such as 10000 - 4096 = 5904.
            if (requestTask != null && strategy.connection instanceof java.net.HttpURLConnection)
                ((java.net.HttpURLConnection) strategy.connection).disconnect();
            if (callback != null) {
                if (checksumPassed) {
                    callback.update(completedSize, remoteSize);
                }
                callback.rewind(checksumPassed);
                speedStats.requestTimer.lap();
            }
            speedStats.finish(this.completedSize - rangeStart);
        }
    }

    /**
     * Returns true when no listed header has a value; otherwise hashes the whole file and compares
     * the hex text with the header. It returns false if MD5 is unavailable or reading fails, and
     * the comparison is case-sensitive.
     */
    public final boolean verifyChecksum(BaseTask3 response) {
        String checksumSource = null;
        for (String checksumHeader : (ArrayList<String>) checksumHeaders) {
            checksumSource = response.getHeader(checksumHeader);
            if (!TextUtils.isEmpty(checksumSource)) {
                break;
            }
        }
        if (TextUtils.isEmpty(checksumSource))
            return true;
        StorageFile writer = fileWriter;
        byte[] checksum_input_data = null;
        if (writer != null) {
            MessageDigest digest;
            // one MD5 instance is cached and cloned for each use
            synchronized (AppUtils.class) {
                if (AppUtils.md5 == null) {
                    try {
                        AppUtils.md5 = MessageDigest.getInstance("MD5");
                    } catch (NoSuchAlgorithmException ignored) {}
                }
                digest = AppUtils.md5;
            }
            if (digest != null) {
                try {
                    // Each call hashes with a clone so the cached digest's state stays untouched;
                    // if cloning throws, the cached instance itself is used.
                    digest = (MessageDigest) digest.clone();
                } catch (Exception ignored) {}
            }

            if (digest != null) {
                int bytesRead;
                byte[] buffer = new byte[8192];
                long timestamp = System.currentTimeMillis();
                try {
                    // Mode 1 is set before reading the file back here, while downloadToFile sets
                    // mode 2 before writing.
                    writer.setMode(1);
                    while ((bytesRead = writer.read(buffer)) != -1) {
                        digest.update(buffer, 0, bytesRead);
                    }
                    checksum_input_data = digest.digest();
                } catch (IOException ignored) {
                } finally {
                    // The file is released after hashing even when a read fails.
                    closeWriter(writer);
                }
            }
        }
        if (checksum_input_data != null && checksum_input_data.length != 0) {
            String localChecksum = AndroidUtils.bytesToHex(checksum_input_data);
            String corruptionAPIChecksum = checksumSource;
            return TextUtils.equals(corruptionAPIChecksum, localChecksum);
        }
        return false;
    }

    /**
     * Positions the writer at startOffset, copies the stream with one of the two loops, and
     * releases the writer before checking that the full size arrived.
     */
    public final void downloadToFile(InputStream inputStream, long startOffset, DownloadTask task,
                                     ProgressTracker callback, int retryCount) throws Download {
        StorageFile writer = fileWriter;
        try {
            try {
                writer.setMode(2);
                writer.setTime(2, startOffset);
            } catch (IOException e) {
                // A missing file is handed to DownloadHelper before throwing, while any other I/O
                // error here is reported as a seek failure.
                if (e instanceof FileNotFoundException) {
                    DownloadHelper.handleFileNotFound(AppContext.context, writer, (FileNotFoundException) e);
                    throw new Download(12, e, "create file failed");
                } else {
                    throw new Download(0, e, "seek file failed");
                }
            }

            if (multiThreaded && parallelEnabled) {
                downloadParallel(inputStream, startOffset, task, callback);
            } else {
                downloadSequential(inputStream, task, callback);
            }
        } finally {
            closeWriter(writer);
        }

        // This check catches a stream that ended early, since both loops stop quietly when data
        // runs out.
        if (completedSize < totalSize) {
            throw new Download(2, "completed size less than file size");
        }
    }

    /**
     * Under 2 MiB the pool gets one buffer per 512 KiB, rounded up, so 1.2 MiB gives 3 buffers.
     */
    public final void downloadParallel(InputStream inputStream, long startOffset, DownloadTask task,
                                       ProgressTracker callback) throws Download {
        // dynamically calculate buffer pool size
        int size_calc = 1;
        if (totalSize < (1024 * 1024 * 2)) {
            size_calc = (int) Math.ceil(totalSize / (1024.0 * 512));
        } else {
            long availableRam = CommonUtils.getMemoryMb();
            // Otherwise the count starts at 4 and doubles for each threshold the
            // CommonUtils.getMemoryMb value exceeds (256, 512, 1024, 2048 and 4096), so a value of
            // 3000 gives 64.
            size_calc = 4;
            if (availableRam > 1024 / 4)
                size_calc = (int) (size_calc * 2);
            if (availableRam > 1024 / 2)
                size_calc = (int) (size_calc * 2);
            if (availableRam > 1024 * 1)
                size_calc = (int) (size_calc * 2);
            if (availableRam > 1024 * 2)
                size_calc = (int) (size_calc * 2);
            if (availableRam > 1024 * 4)
                size_calc = (int) (size_calc * 2);
        }

        final int MAX_COUNT = 64;
        size_calc = Math.min(size_calc, MAX_COUNT);

        BufferPool pool = new BufferPool(size_calc);
        AtomicBoolean readTimeout = new AtomicBoolean(false);
        StreamCopyTask copy = new StreamCopyTask(this, pool, inputStream, readTimeout);
        Thread copyThread = new Thread(copy);

        TransferTimer speedStats = this.speedStats;
        LapTimer speedTimer = new LapTimer();
        speedTimer.lastNanos = speedTimer.startNanos = System.nanoTime();
        speedStats.speedTimer = speedTimer;
        LapTimer writeTimer = new LapTimer();
        writeTimer.lastNanos = writeTimer.startNanos = System.nanoTime();
        speedStats.writeTimer = writeTimer;

        // The copy thread starts only after both timers exist, so their start times cover all of
        // its reads.
        copyThread.start();
        long lastProgressTime = 0;
        outer:
        while (completedSize < totalSize && !Thread.currentThread().isInterrupted()) {
            FixedByteBuffer dataItem = null;
            while (true) {
                LinkedBlockingQueue queue = pool.pool;
                try {
                    // While the producer is running, this waits in one-second polls and keeps
                    // waiting until a buffer arrives or the task is cancelled.
                    if (dataItem == null && pool.running) {
                        dataItem = (FixedByteBuffer) queue.poll(1000, TimeUnit.MILLISECONDS);
                        if (task == null || !task.cancelled.get()) {
                            continue;
                        }
                    }
                    // Once the producer has stopped and is not paused, one short poll drains
                    // whatever buffer remains.
                    if (dataItem == null && !pool.running && !pool.paused) {
                        dataItem = (FixedByteBuffer) queue.poll(1, TimeUnit.MILLISECONDS);
                    }
                } catch (InterruptedException e) {
                    copyThread.interrupt();
                    throw new Download(0x08, "canceled by thread interrupt");
                }
                if (task != null && task.cancelled.get()) {
                    copyThread.interrupt();
                    throw new Download(0x08, "task canceled when downloading");
                }
                // A null here means no buffer came, so the download fails and the message includes
                // the copy thread's readTimeout flag.
                if (dataItem == null) {
                    throw new Download(2, "download failed, read timeout, read value =" + readTimeout.get());
                }
                try {
                    speedStats.requestTimer.lap();
                    byte[] buffer = dataItem.bytes;
                    int count = dataItem.count;
                    fileWriter.writeBytes(buffer, count);
                    speedStats.writeTime += speedStats.requestTimer.lap();
                } catch (Exception e) {
                    throw new Download(0x07, e);
                }
                // The bytes gained in this attempt feed earlyBytes, which is captured once, the
                // first time more than three seconds have passed.
                long current_totalSize_diff = (completedSize += dataItem.count) - startOffset;
                // bytes received during the first three seconds
                if (speedStats.earlyBytes == 0
                        && System.nanoTime() - speedStats.speedTimer.startNanos > 3000000000L) {
                    System.nanoTime();
                    speedStats.earlyBytes = current_totalSize_diff;
                }
                if (callback != null) {
                    long nowTime = System.currentTimeMillis();
                    // Progress is sent at most every 200 ms, plus once on the final chunk.
                    if (nowTime - lastProgressTime >= 200 || completedSize == totalSize) {
                        callback.update(completedSize, remoteSize);
                        long chunkBytes = dataItem.count;
                        long elapsedNanos = speedStats.requestTimer.lap();
                        speedStats.progressTime += elapsedNanos;
                        if (chunkBytes > 0 && elapsedNanos > 0) {
                            double times_in_sec = elapsedNanos / 1E09;
                            // Speed is in KB per second, using the last chunk over the time since
                            // the previous lap: 65536 bytes in 0.05 s gives 1280.
                            double speed = chunkBytes / 1024.0F / times_in_sec;
                            if (speed != 0) {
                                if (speedStats.minSpeed == 0 || speed < speedStats.minSpeed)
                                    speedStats.minSpeed = speed;
                                if (speed > speedStats.maxSpeed)
                                    speedStats.maxSpeed = speed;
                            }
                        }
                        lastProgressTime = nowTime;
                    }
                }
                // The final buffer leaves the loop here, so it is not added back to freeBuffers.
                if (completedSize == totalSize) {
                    break outer;
                }
                // The buffer goes back to the pool so the copy thread can refill it instead of
                // allocating a new one.
                pool.freeBuffers.add(dataItem);
                continue outer;
            }
        }
        // maxBufferCount keeps the largest allocation across all calls, not just this one.
        long allocatedBuffers = pool.allocated;

        // keep the largest buffer count seen
        if (allocatedBuffers > speedStats.maxBufferCount) {
            speedStats.maxBufferCount = allocatedBuffers;
        }
    }

    /**
     * Fills a 64 KB buffer with several reads before each write, and stops filling once the
     * buffered bytes reach the bytes still expected.
     */
    public final void downloadSequential(InputStream stream, DownloadTask task, ProgressTracker progress)
            throws Download {
        final int MAX_BUFFER_SIZE = 64 * 1024;
        byte[] buffer = new byte[MAX_BUFFER_SIZE];
        while (completedSize < totalSize && !Thread.currentThread().isInterrupted()) {
            if (task != null && task.cancelled.get())
                throw new Download(8, "canceled by small file");

            // Read data into the buffer until it is full
            int bytesRead = 0;
            boolean endOfStream = false;
            try {
                while (bytesRead < MAX_BUFFER_SIZE && (completedSize +
                        bytesRead) < totalSize) {
                    int r = stream.read(buffer, bytesRead, MAX_BUFFER_SIZE -
                            bytesRead);
                    if (r > 0) {
                        bytesRead += r;
                        // A cancel during filling stops the reads, and the outer loop then throws
                        // after writing the bytes already read.
                        if (task != null && task.cancelled.get()) {
                            break;
                        }
                    } else {
                        // A read returning 0 or -1 is treated as the end of the stream.
                        endOfStream = true;
                        break;
                    }
                }
                if (bytesRead < 0)
                    return;
            } catch (IOException e) {
                throw new Download(2, e);
            } catch (RuntimeException e) {
                throw new Download(2, e);
            }
            if (bytesRead == 0) {
                // Leaving at end of stream without an error lets downloadToFile's size check
                // report the shortfall.
                if (endOfStream) {
                    break;
                }
                continue; // No data read, continue to the next iteration
            }
            try {
                fileWriter.writeBytes(buffer, bytesRead);
            } catch (IOException e) {
                throw new Download(7, e);
            }
            completedSize += bytesRead;
            if (progress != null) {
                progress.update(completedSize, remoteSize);
            }
        }
    }

    /** Ends the open read or write of a storage file (a document file closes its streams on delete). */
    private static void closeWriter(StorageFile writer) {
        // Both the hashing and writing paths call this helper, so each DataFile is closed after
        // every use.
        if (writer instanceof DataFile) {
            ((DataFile) writer).close();
        } else {
            writer.delete();
        }
    }
}
