/*
 * Plain mutable holder with no behaviour: a bitmap, three rectangles, an angle, and visibility and
 * mirroring flags.
 */
package com.gallavik.xdrop;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class ImageTile {
    public Rect bounds;
    public int angle;
    public Bitmap bitmap;
    public boolean visible;
    public boolean mirrored;
    public Rect paddingRect;
    public Rect clipRect;
}
