package com.gallavik.xdrop;

/**
 * The transfer history store (CacheHolder, trans_history.db); it declares no members, so callers cast to CacheHolder.
 */
public interface HistoryStore
{
}
