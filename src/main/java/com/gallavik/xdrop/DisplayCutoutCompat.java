/*
 * Wraps a platform DisplayCutout, possibly null, with value semantics: wrappers are equal when
 * their cutouts are equal, a null cutout hashes to 0, and toString shows the wrapped cutout.
 */
package com.gallavik.xdrop;

import android.view.DisplayCutout;

import java.util.Objects;

public final class DisplayCutoutCompat {
    public final DisplayCutout cutout;

    public DisplayCutoutCompat(DisplayCutout cutout) {
        this.cutout = cutout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DisplayCutoutCompat that = (DisplayCutoutCompat) o;
        return Objects.equals(cutout, that.cutout);
    }

    @Override
    public int hashCode() {
        return cutout == null ? 0 : cutout.hashCode();
    }

    @Override
    public String toString() {
        return "DisplayCutoutCompat{" + cutout +
                '}';
    }

}
