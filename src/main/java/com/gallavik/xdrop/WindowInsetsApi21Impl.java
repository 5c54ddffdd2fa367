package com.gallavik.xdrop;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * On API 21 and later, insets are read from the platform WindowInsets held by the base class.
 */
public final class WindowInsetsApi21Impl extends WindowInsetsImpl {
    public static final int DEFAULT_FLAG = 0;

    static {
        // Runs once when the class loads. The converted value is not kept. WindowInsets.CONSUMED
        // exists only from API 30, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ExpandAdapter2.toWindowInsetsCompat(WindowInsets.CONSUMED, null);
        }
    }
    
    public WindowInsetsApi21Impl(ExpandAdapter2 windowInsetsCompat,
			WindowInsets windowInsets) {
        super(windowInsetsCompat, windowInsets);
    }

    @Override
    public final void consumeInsets(View view) {
    }
    
    @Override
    public SessionEvent getInsets(int typeMask) {
        // WindowInsets.getInsets(int) exists only from API 30; older devices use the base class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return super.getInsets(typeMask);
        }
        // The compat type mask is mapped to platform types before the query.
        return SessionEvent.fromPlatformInsets(
        		platformInsets.getInsets(InsetsTypes.toPlatformType(typeMask)));
    }

}
