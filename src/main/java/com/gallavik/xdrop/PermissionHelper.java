/*
 * Thin static wrappers over Activity permission calls, plus a call that signals a shared-element
 * ready listener passed as a plain Object.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.app.SharedElementCallback;

public abstract class PermissionHelper {

    public static void notifySharedElementsReady(Object callback) {
        ((SharedElementCallback.OnSharedElementsReadyListener) callback).onSharedElementsReady();
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    public static void requestAppPermissions(Activity activity,String[] permissions,int requestCode) {
        // The outcome arrives later through the activity's onRequestPermissionsResult with the
        // same requestCode.
        activity.requestPermissions(permissions, requestCode);
    }
}
