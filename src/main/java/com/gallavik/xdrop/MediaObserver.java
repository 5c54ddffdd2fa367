package com.gallavik.xdrop;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches one MediaStore collection (registered by ShareApp for music, photos and videos). A burst
 * of changes is reported once, 2 s after the last one: DispatchRunnable mode 11 then starts the
 * MainService job for this media type.
 */
public final class MediaObserver extends ContentObserver {
    public static final long REPORT_DELAY_MS = 2000L;
    public final ContentType mediaType;
    public final Handler handler;
    public final DispatchRunnable report;

    public MediaObserver(ContentType mediaType) {
        this(mediaType, new Handler(Looper.getMainLooper()));
    }

    private MediaObserver(ContentType mediaType, Handler handler) {
        super(handler);
        this.mediaType = mediaType;
        this.handler = handler;
        this.report = new DispatchRunnable(11, this);
    }

    @Override
    public void onChange(boolean selfChange) {
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        handler.removeCallbacks(report);
        handler.postDelayed(report, REPORT_DELAY_MS);
    }
}
