package com.gallavik.xdrop;

import android.graphics.Canvas;
import android.graphics.Paint;

/** What a CircularDrawer hands its drawing and its animation to (RingSpinner). */
public interface SpinnerDelegate {
    void setColor(int color);

    void draw(Canvas canvas, Paint paint);

    void start();

    void stop();
}
