package com.gallavik.xdrop;

import android.content.res.Resources;
import android.text.TextUtils;

/** dp conversion with the system display metrics, and an empty-text check. */
public final class DensityUtil {
    private DensityUtil() {
    }

    /** dp to pixels, rounded: 1.5dp at density 3.0 is 5px. */
    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }
}
