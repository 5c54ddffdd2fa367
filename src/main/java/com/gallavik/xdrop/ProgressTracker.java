/*
 * Forwards byte progress of a DownloadTask to a ConfirmListener, with the mode set by the order of
 * the constructor arguments. Mode 1 (task first) writes the count into the task, resets retry and
 * reports it against the passed size. Mode 0 (listener first) adds the count to the task's
 * existing bytesDone and reports against the task's length, leaving the task unchanged.
 */
package com.gallavik.xdrop;

public final class ProgressTracker {
    public final int mode;
    public final ConfirmListener callback;
    public final DownloadTask source;

    public ProgressTracker(DownloadTask downloadTask, ConfirmListener konfirmListener) {
        super();
        mode = 1;
        source = downloadTask;
        callback = konfirmListener;
    }

    public ProgressTracker(ConfirmListener konfirmListener, DownloadTask downloadTask) {
        super();
        mode = 0;
        callback = konfirmListener;
        source = downloadTask;
    }

    private void setFlag(boolean z) {
    }

    public final void update(long bytesDone, long size) {
        switch (this.mode) {
            case 0:
                DownloadTask task = source;
                long length = task.length;
                // Mode 0 treats bytesDone as an offset: a task already at 4000 bytes plus 1000 new
                // bytes reports 5000 of length.
                long progress = task.bytesDone + bytesDone;
                callback.onProgress(task, length, progress);
                return;
            default:
                DownloadTask task2 = source;
                task2.bytesDone = bytesDone;
                task2.retry = 0;
                callback.onProgress(task2, size, bytesDone);
                return;
        }
    }

    /**
     * Only in mode 1, and only when z is true, is the task marked finished: bytesDone is set to
     * its full length and full progress is reported.
     */
    public final void rewind(boolean z) {
        switch (this.mode) {
            case 0:
                return;
            default:
                if (z) {
                    DownloadTask task = source;
                    long length = task.length;
                    task.bytesDone = length;
                    task.retry = 0;
                    callback.onProgress(task, length, length);
                    return;
                }
                return;
        }
    }
}
