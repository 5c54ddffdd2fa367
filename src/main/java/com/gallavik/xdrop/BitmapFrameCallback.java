/*
 * Receives a frame bitmap along with a BitmapPool, and can be recycled.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;

public interface BitmapFrameCallback {
    void onFrame(Bitmap bitmap, BitmapPool pool);

    void recycle();
}
