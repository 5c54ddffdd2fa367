package com.gallavik.xdrop;

/**
 * Observer of a download queue (DownloadDispatcher) for the receive side of finder: it lets a task start only
 * while finder is active, and ends the task's item in finder when the download fails or is done
 * (WifiEventTask kind 5 does the rest after a download).
 */
public final class DownloadHandler {
    public final BatchSender finder;

    public DownloadHandler(BatchSender finder) {
        this.finder = finder;
    }

    /** A task may start while the receiver is active and the task was not cancelled. */
    public boolean canStart(TransferTask task) {
        return finder.active.get() && !task.cancelled.get();
    }

    /** A failed download ends its item with the error; true as the failure was handled. */
    public boolean onError(TransferTask task, Exception e) {
        if (!(task instanceof DownloadTask)) {
            return false;
        }
        Download error = e instanceof Download ? (Download) e : new Download(Download.ERROR_NETWORK, e);
        finish((DownloadTask) task, false, error);
        return true;
    }

    /**
     * Ends the task's item in finder: done when completed is true, no error was given and the
     * task was not cancelled; otherwise failed with error (canceled when none was given).
     */
    public void finish(DownloadTask task, boolean completed, Download error) {
        TransferItem item = task.getItem();
        finder.records.remove(item.id);
        boolean ok = completed && error == null && !task.cancelled.get();
        if (!ok && error == null) {
            error = new Download(Download.ERROR_CANCELED, "canceled");
        }
        finder.onItemFinished(item, ok, error);
    }
}
