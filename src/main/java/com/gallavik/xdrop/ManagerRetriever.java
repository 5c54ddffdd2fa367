package com.gallavik.xdrop;

import android.content.Context;

/**
 * Hands out the request manager for a context (one per application: loads stop with their
 * views, not with a screen's lifecycle).
 */
public final class ManagerRetriever {
    public final com.bumptech.glide.Glide glide;
    private volatile PhotoComponent applicationManager;

    public ManagerRetriever(com.bumptech.glide.Glide glide) {
        this.glide = glide;
    }

    public PhotoComponent get(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        }
        if (applicationManager == null) {
            synchronized (this) {
                if (applicationManager == null) {
                    applicationManager = new PhotoComponent(glide, null, null, glide.context);
                }
            }
        }
        return applicationManager;
    }
}
