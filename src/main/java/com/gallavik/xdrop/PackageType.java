/*
 * Lists three package kinds with integer codes 1 to 3.
 */
package com.gallavik.xdrop;

import android.util.SparseArray;

public enum PackageType {

    SYSTEM_APP(1),
    INSTALLED_APP(2),
    //APK
    UNINSTALLED_APK(3);

    /**
     * Filled once by the static block, so byValue.get(2) returns INSTALLED_APP.
     */
    public static final SparseArray<PackageType> byValue = new SparseArray();
    public final int value;

    static {
        for (PackageType value_ : PackageType.values())
            byValue.put(value_.value, value_);
    }

    private PackageType(int value_) {
        this.value = value_;
    }
}
