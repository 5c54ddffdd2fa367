/*
 * Adds display-cutout access to WindowInsetsImpl by delegating to the wrapped platform
 * WindowInsets. Consuming the cutout passes the platform result to SessionConfig.toCompat with a
 * null second argument. getDisplayCutoutCompat wraps the cutout, or returns null when there is
 * none.
 */
package com.gallavik.xdrop;

import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.Objects;

public class DisplayCutoutInsets extends WindowInsetsImpl {

    public DisplayCutoutInsets(SessionConfig session, WindowInsets insets) {
        super(session, insets);
    }

    @Override
    public SessionConfig consumeDisplayCutout() {
        return SessionConfig.toCompat(platformInsets.consumeDisplayCutout(), null);
    }

    @Override
    public DisplayCutoutCompat getDisplayCutoutCompat() {
        DisplayCutout dispCutout = platformInsets.getDisplayCutout();
        return dispCutout == null ? null : new DisplayCutoutCompat(dispCutout);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DisplayCutoutInsets)) return false;
        DisplayCutoutInsets that = (DisplayCutoutInsets) o;
        return Objects.equals(platformInsets, that.platformInsets)
                && Objects.equals(rootViewVisibleInsets, that.rootViewVisibleInsets);
    }

    @Override
    public int hashCode() {
        // Only platformInsets is hashed, which still agrees with equals, because any two objects
        // equals accepts share equal platformInsets.
        return platformInsets.hashCode();
    }

}
