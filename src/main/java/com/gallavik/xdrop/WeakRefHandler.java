package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler that reaches its owner only through a weak reference. kind 1: the scan
 * page (message 1 starts the next scan round, message 2 ends a connect attempt that took too long).
 */
public final class WeakRefHandler extends Handler {
    public static final int MSG_SCAN = 1;
    public static final int MSG_CONNECT_TIMEOUT = 2;

    public final int kind;
    public WeakReference<?> ownerRef;

    public WeakRefHandler(int kind) {
        super(Looper.getMainLooper());
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        Object owner = ownerRef == null ? null : ownerRef.get();
        if (owner instanceof ScanPresenter) {
            ScanPresenter presenter = (ScanPresenter) owner;
            if (msg.what == MSG_SCAN) {
                presenter.scan();
            } else if (msg.what == MSG_CONNECT_TIMEOUT) {
                presenter.onConnectTimeout();
            }
        }
    }
}
