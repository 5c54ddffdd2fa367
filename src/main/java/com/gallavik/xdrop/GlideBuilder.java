package com.gallavik.xdrop;

import android.util.Log;

/**
 * Options the app's image loader module sets before the loader is built (applyOptions): the disk
 * cache (a RankedBitSet of kind 1: its FileSource names the folder, its bits the size in bytes;
 * null keeps the default) and the log level.
 */
public final class GlideBuilder {
    public RankedBitSet diskCache;
    public int logLevel = Log.INFO;
}
