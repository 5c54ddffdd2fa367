package com.gallavik.xdrop;

/**
 * What a load writes to the disk cache: the fetched source data, the transformed result, both or
 * neither. AUTOMATIC keeps remote data and local results.
 */
public final class DiskCacheStrategy {
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy(true, true, false);
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy(false, false, false);
    public static final DiskCacheStrategy DATA = new DiskCacheStrategy(true, false, false);
    public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy(false, true, false);
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy(true, true, true);
    public static final DiskCacheStrategy DEFAULT = AUTOMATIC;

    public final boolean cachesData;
    public final boolean cachesResult;
    public final boolean automatic;

    private DiskCacheStrategy(boolean cachesData, boolean cachesResult, boolean automatic) {
        this.cachesData = cachesData;
        this.cachesResult = cachesResult;
        this.automatic = automatic;
    }

    /** Whether fetched source bytes are kept; AUTOMATIC keeps them only for remote sources. */
    public boolean isDataCacheable(boolean remote) {
        return automatic ? remote : cachesData;
    }

    /** The same for a data source constant of LoadEngine: only REMOTE counts as remote. */
    public boolean isDataCacheable(int dataSource) {
        return isDataCacheable(dataSource == LoadEngine.REMOTE);
    }

    /** Whether the transformed result is kept; AUTOMATIC keeps it only for local sources. */
    public boolean isResultCacheable(boolean remote) {
        return automatic ? !remote : cachesResult;
    }
}
