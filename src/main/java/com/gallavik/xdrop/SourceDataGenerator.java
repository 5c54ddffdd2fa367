package com.gallavik.xdrop;

/**
 * Fetches the source data of one load (loadData) and hands it on: data the cache strategy keeps is
 * held in dataToCache and the load is rescheduled so it is written to the disk cache first;
 * anything else goes straight to the callback. Fetch results come back through a TaskCallback
 * whose target is this generator and whose next is the load it was started for, so results of a
 * replaced load are dropped.
 */
public final class SourceDataGenerator {
    public final Helper helper;
    public final FetchCallback callback;
    public volatile CacheKeyBundle loadData;
    public Object dataToCache;
    /** The key the fetched data is cached under (source key plus signature). */
    public DataCacheKey originalKey;

    public SourceDataGenerator(DiskCacheStrategy cacheStrategy, FetchCallback callback) {
        this.helper = new Helper(cacheStrategy);
        this.callback = callback;
    }

    /** Starts fetching load; a load started earlier is no longer current. */
    public void startLoad(CacheKeyBundle load, CacheKey2 signature, Priority priority) {
        this.loadData = load;
        this.originalKey = new DataCacheKey(load.key, signature);
        load.factory.submit(priority, new TaskCallback(this, load, 2));
    }

    /** Stops the current fetch; its late results are ignored. */
    public void cancel() {
        CacheKeyBundle load = this.loadData;
        this.loadData = null;
        if (load != null) {
            load.factory.cancel();
        }
    }

    public static final class Helper {
        public final DiskCacheStrategy cacheStrategy;

        public Helper(DiskCacheStrategy cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
        }
    }

    /** Told where a fetch ended. dataSource is a LoadEngine constant (LOCAL, REMOTE, ...). */
    public interface FetchCallback {
        void reschedule();

        void onFetchReady(CacheKey2 sourceKey, Object data, TaskController fetcher, int dataSource,
                          CacheKey2 attemptedKey);

        void onFetchFailed(CacheKey2 attemptedKey, Exception e, TaskController fetcher, int dataSource);
    }
}
