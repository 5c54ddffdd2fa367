/*
 * Creates saved-state objects from a Parcel for one of three kinds fixed at construction. Kind 0
 * yields the shared empty AbsSavedState, kind 1 a CoordinatorLayout.SavedState, and any other
 * value a DrawerLayout.SavedState. newArray follows the same choice, so arrays match the created
 * type.
 */
package com.gallavik.xdrop;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.customview.view.AbsSavedState;
import androidx.drawerlayout.widget.DrawerLayout;

public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(Parcel in, ClassLoader loader) {
        switch (this.kind) {
            case 0:
                // Reads the parcelled super state first; anything but null throws
                // IllegalStateException, as EMPTY_STATE carries none.
                if (in.readParcelable(loader) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            case 1:
                return new CoordinatorLayout.SavedState(in, loader);
            default:
                return new DrawerLayout.SavedState(in, loader);
        }
    }

    @Override
    public final Object createFromParcel(Parcel in) {
        switch (this.kind) {
            case 0:
                if (in.readParcelable(null) != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return AbsSavedState.EMPTY_STATE;
            case 1:
                return new CoordinatorLayout.SavedState(in, null);
            default:
                return new DrawerLayout.SavedState(in, null);
        }
    }

    @Override
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                return new AbsSavedState[size];
            case 1:
                return new CoordinatorLayout.SavedState[size];
            default:
                return new DrawerLayout.SavedState[size];
        }
    }
}
