/*
 * Contract for the place a loaded image is delivered to. It has hooks for load start, ready,
 * failure and clear, reports its size through a SizeReadyCallback that can be removed again, and
 * stores the Request that currently owns it.
 */
package com.gallavik.xdrop;

import android.graphics.drawable.Drawable;

public interface ImageTarget extends LifecycleObserver {

    void onResourceReady(Object resource, Reader transition);

    void onLoadFailed(Drawable errorDrawable);

    void onLoadStarted(Drawable loadingPlaceholder);

    void onLoadCleared(Drawable placeholder);

    void getSize(SizeReadyCallback callback);

    Request getRequest();

    void setRequest(Request request);

    void removeCallback(SizeReadyCallback callback);

}
