/*
 * Returns the application's external media directories through one static helper on the given
 * context.
 */
package com.gallavik.xdrop;

import android.content.Context;

import java.io.File;

public abstract class StorageUtils {
    public static File[] getExternalMediaDirs(Context context) {
        return context.getExternalMediaDirs();
    }
}
