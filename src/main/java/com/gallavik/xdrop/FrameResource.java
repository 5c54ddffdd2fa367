package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

/**
 * The target one GIF frame is loaded into: it keeps the decoded bitmap and, once it arrives,
 * posts itself to the frame loader's handler (message 1) for the time the frame is due.
 */
public final class FrameResource implements ImageTarget {
    public static final int MSG_FRAME_READY = 1;
    /** Target.SIZE_ORIGINAL: load at the decoded size. */
    private static final int SIZE_ORIGINAL = Integer.MIN_VALUE;

    public final Handler handler;
    public final int index;
    public final long targetTime;
    public Bitmap bitmap;
    private Request request;

    public FrameResource(Handler handler, int index, long targetTime) {
        this.handler = handler;
        this.index = index;
        this.targetTime = targetTime;
    }

    @Override
    public void onResourceReady(Object resource, Reader transition) {
        this.bitmap = (Bitmap) resource;
        handler.sendMessageAtTime(handler.obtainMessage(MSG_FRAME_READY, this), targetTime);
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
    }

    @Override
    public void onLoadStarted(Drawable loadingPlaceholder) {
    }

    /** The frame is gone once its load is cleared. */
    @Override
    public void onLoadCleared(Drawable placeholder) {
        this.bitmap = null;
    }

    @Override
    public void getSize(SizeReadyCallback callback) {
        ((SingleRequest) callback).onSizeReady(SIZE_ORIGINAL, SIZE_ORIGINAL);
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public void setRequest(Request request) {
        this.request = request;
    }

    @Override
    public void removeCallback(SizeReadyCallback callback) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
