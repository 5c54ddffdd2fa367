package com.gallavik.xdrop;

import android.graphics.Insets;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import java.util.Objects;

/**
 * One window-insets value as a view received it: the platform WindowInsets, readable by side,
 * comparable with an earlier value, and handed back to the framework with toWindowInsets.
 */
public final class InsetsSnapshot {

    private final WindowInsets insets;

    private InsetsSnapshot(WindowInsets insets) {
        this.insets = insets;
    }

    /** Wraps insets as dispatched to view (view may be null). */
    public static InsetsSnapshot from(WindowInsets insets, View view) {
        return new InsetsSnapshot(insets);
    }

    public WindowInsets toWindowInsets() {
        return insets;
    }

    /** Top system-bar inset (status bar) in pixels. */
    public int getTopInset() {
        if (insets == null) {
            return 0;
        }
        if (Build.VERSION.SDK_INT >= 30) {
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars());
            return bars.top;
        }
        return insets.getSystemWindowInsetTop();
    }

    public boolean isConsumed() {
        return insets == null || insets.isConsumed();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof InsetsSnapshot && Objects.equals(insets, ((InsetsSnapshot) o).insets);
    }

    @Override
    public int hashCode() {
        return insets == null ? 0 : insets.hashCode();
    }
}
