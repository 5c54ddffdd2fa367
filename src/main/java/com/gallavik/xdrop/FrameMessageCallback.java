package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Message;

/**
 * Handles a GIF frame loader's messages on the main thread: 1 delivers a loaded frame to the
 * loader, 2 clears a frame that is no longer shown so its bitmap goes back.
 */
public final class FrameMessageCallback implements Handler.Callback {
    public static final int MSG_DELAY = 1;
    public static final int MSG_CLEAR = 2;

    public final int kind;
    public final GifFrameLoader loader;

    public FrameMessageCallback(int kind, GifFrameLoader loader) {
        this.kind = kind;
        this.loader = loader;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_DELAY) {
            loader.onFrameReady((FrameResource) msg.obj);
            return true;
        }
        if (msg.what == MSG_CLEAR) {
            loader.requestManager.clear((FrameResource) msg.obj);
        }
        return false;
    }
}
