/*
 * Static helper that builds platform Insets from four edge values.
 */
package com.gallavik.xdrop;

import android.graphics.Insets;

@SuppressWarnings("CheckReturnValue")
public abstract class InsetsCompat {
	
    public static Insets create(int left, int top, int right, int bottom) {
		
        return Insets.of(left, top, right, bottom);
    }
}
