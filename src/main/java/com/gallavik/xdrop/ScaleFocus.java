/*
 * A mutable scale factor paired with the point it is focused on.
 */
package com.gallavik.xdrop;

import android.graphics.PointF;

public final class ScaleFocus {
    public float scale;
    public final PointF focus;

    public ScaleFocus(float f, PointF focus) {
        super();
        scale = f;
        this.focus = focus;
    }
}
