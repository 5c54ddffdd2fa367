package com.gallavik.xdrop;

import java.util.LinkedHashMap;

/**
 * The state every request option set carries. BaseOptions holds the chained setters.
 */
public abstract class BaseRequestOptions implements Cloneable {
    public Priority priority = Priority.NORMAL;
    public DiskCacheStrategy diskCacheStrategy = DiskCacheStrategy.AUTOMATIC;
    public int placeholderId;
    public int errorId;
    public SignatureKey signature;
    /** Applied in order; an empty map means the decoded image is shown as is. */
    public LinkedHashMap transformations = new LinkedHashMap();
    public boolean isTransformationRequired;
    public boolean skipMemoryCache;
    public int overrideWidth = -1;
    public int overrideHeight = -1;
    public int timeoutMs = 2500;
    public Class decodeClass;
    /** Values set through set(option, value), e.g. the downsample strategy. */
    public Options options = new Options();
    public boolean lockedMode;
    public boolean isAutoCloneEnabled;

    public abstract BaseOptions diskCacheStrategy(DiskCacheStrategy strategy);
}
