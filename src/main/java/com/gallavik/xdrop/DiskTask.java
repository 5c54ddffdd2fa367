package com.gallavik.xdrop;

/**
 * Writes one download to storage. execute is the entry the queue calls; by default it runs
 * download, which a single-file writer overrides (a folder writer overrides execute itself).
 */
public abstract class DiskTask {
    /** Connect/read timeout of the fetchers made here. */
    public static final int TIMEOUT_MS = 15000;
    /** Attempts a fetcher makes per request. */
    public static final int RETRY_LIMIT = 3;

    /** The queue's default presenter slot; nothing is presented unless one is set. */
    public static PresenterHolder defaultHolder;

    public HttpDataFetcher fetcher;

    /** A fresh HTTP fetcher over plain connections (mode 0). */
    public static HttpDataFetcher createFetcher() {
        return new HttpDataFetcher(TIMEOUT_MS, RETRY_LIMIT, 0);
    }

    /** This writer's fetcher, made on first use. */
    public final HttpDataFetcher obtainFetcher() {
        if (fetcher == null) {
            fetcher = createFetcher();
        }
        return fetcher;
    }

    public void execute(DownloadTask task, ConfirmListener listener) throws Download {
        if (task.cancelled.get()) {
            throw new Download(Download.ERROR_CANCELED, "canceled");
        }
        download(task, listener);
    }

    public void download(DownloadTask task, ConfirmListener listener) throws Download {
        throw new Download(Download.ERROR_UNKNOWN, "no writer for " + task.item);
    }
}
