/*
 * Hands out reusable holders for a change-flags value and a pre and post ItemHolderInfo pair,
 * taking one from the shared POOL when available and building a new one otherwise.
 */
package com.gallavik.xdrop;

import androidx.recyclerview.widget.RecyclerView;

public final class AnimInfoPool {
    public static final BasePool POOL = new BasePool(20);
    public int changeFlags;
    public RecyclerView.ItemAnimator.ItemHolderInfo postInfo;
    public RecyclerView.ItemAnimator.ItemHolderInfo preInfo;

    public static AnimInfoPool obtain() {
        AnimInfoPool ret = (AnimInfoPool) POOL.acquire();
        if (ret == null) {
            ret = new AnimInfoPool();
        }
        return ret;
    }
}
