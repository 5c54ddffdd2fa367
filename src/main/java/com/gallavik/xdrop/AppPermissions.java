/*
 * Groups platform permission names by feature and tracks runtime permission requests, picking the
 * storage, media and nearby-device sets by SDK level when the class loads. requestPermissions
 * registers the callback through registerRequest and answers at once for permissions that need no
 * prompt. The rest go to FileUtils.requestRuntimePermissions with request code 1. dispatchResult
 * later feeds the returned names and results to the registered callbacks. knownPermissions, filled
 * in the constructor from Manifest.permission, separates platform permission names from unknown
 * ones in every check.
 */
package com.gallavik.xdrop;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class AppPermissions {
    public static String[] storagePermissions;
    public static String[] mediaPermissions;
    public static final String[] CAMERA_PERMISSIONS;
    public static final String[] LOCATION_PERMISSIONS;
    public static final String[] BLUETOOTH_PERMISSIONS;
    public static String[] nearbyDevicePermissions;
    public final HashSet knownPermissions = new HashSet<>(1);
    public final ArrayList callbacks = new ArrayList<>();

    static {
        int sdk = Build.VERSION.SDK_INT;
        // On SDK 33 and above the per-type READ_MEDIA_* permissions are used, and below it the two
        // legacy external-storage permissions; the storage and media arrays hold the same names
        // either way.
        if (sdk >= 33) {
            storagePermissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_AUDIO"};
            mediaPermissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO",
                    "android.permission.READ_MEDIA_AUDIO"};
        } else {
            storagePermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
            mediaPermissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        }
        CAMERA_PERMISSIONS = new String[]{"android.permission.CAMERA"};
        LOCATION_PERMISSIONS = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        BLUETOOTH_PERMISSIONS = new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.BLUETOOTH_ADVERTISE"};
        // SDK 33 and above use NEARBY_WIFI_DEVICES, while older levels fall back to fine location.
        if (sdk >= 33) {
            nearbyDevicePermissions = new String[]{"android.permission.NEARBY_WIFI_DEVICES"};
        } else {
            nearbyDevicePermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION"};
        }
    }

    public AppPermissions() {
        synchronized (this) {
            // collect every permission name declared by the platform
            for (Field field : Manifest.permission.class.getFields()) {
                String permission = null;
                try {
                    // The fields are static, so the object passed to get is ignored and the
                    // constant's value is read.
                    permission = (String) field.get("");
                } catch (IllegalAccessException | IllegalArgumentException e) {}
                this.knownPermissions.add(permission);
            }
        }
    }

    public final synchronized void registerRequest(String[] permissions, PermissionCallback callback) {
        callback.onRequest(permissions);
        this.callbacks.add(callback);
    }

    public final synchronized boolean isGrantedOrUnknown(Context context, String permission) {
        // False whenever context is null. Otherwise true when FileUtils.checkSelfPermission
        // returns 0, or when the name is not one of the platform's permission fields, so a custom
        // permission string passes this check.
        return context != null && (FileUtils.checkSelfPermission(context, permission) == 0 || !this.knownPermissions.contains(permission));
    }

    public final synchronized void dispatchResult(String[] permissionsString, int[] grantResult) {
        PermissionCallback callback;
        int length = permissionsString.length;
        int length1 = grantResult.length;
        // Only as many pairs as both arrays can supply are read: with three names and two results,
        // length1 becomes 2 and the third name is skipped.
        if(length1 >= length) {
            length1 = length;
        }
        Iterator iterator = this.callbacks.iterator();
        while(true) {
            if(!iterator.hasNext()) {
                break;
            }
            callback = (PermissionCallback)iterator.next();
            if(callback != null) {
                // Each callback sees the pairs in order until its onResult returns true. It is
                // then removed through the iterator, which avoids a
                // ConcurrentModificationException, and the next callback is tried; callbacks that
                // never return true stay registered.
                for(int i = 0; i < length1; ++i) {
                    String permission = permissionsString[i];
                    if(callback.onResult(grantResult[i], permission)) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    public final synchronized void removeCallback(PermissionCallback callback) {
        this.callbacks.remove(callback);
    }

    public final synchronized void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback) {
        String permission;
        if(activity == null) {
            return;
        }
        registerRequest(permissions, callback);
        // Below SDK 23 nothing is prompted, so each permission is reported at once and the
        // callback is removed: 3 for a name outside knownPermissions, 2 for a non-zero check, 1
        // for a check of 0.
        if(Build.VERSION.SDK_INT < 23) {
            String[] permissions2 = permissions;
            int length = permissions.length;
            for(int i = 0; i < length; ++i) {
                permission = permissions2[i];
                if(!this.knownPermissions.contains(permission)) {
                    callback.onPermissionResult(3, permission);
                }
                else if(FileUtils.checkSelfPermission(activity, permission) != 0) {
                    callback.onPermissionResult(2, permission);
                }
                else {
                    callback.onPermissionResult(1, permission);
                }
            }
            removeCallback(callback);
        }
        else {
            // From SDK 23 on, unknown names (3) and passing ones (1) are reported immediately;
            // only known permissions whose check is non-zero are gathered for the system request.
            ArrayList permission_list = new ArrayList(permissions.length);
            String[] permissions3 = permissions;
            int length1 = permissions.length;
            for(int i1 = 0; i1 < length1; ++i1) {
                String permission1 = permissions3[i1];
                if(!this.knownPermissions.contains(permission1)) {
                    callback.onPermissionResult(3, permission1);
                }
                else if(FileUtils.checkSelfPermission(activity, permission1) != 0) {
                    permission_list.add(permission1);
                }
                else {
                    callback.onPermissionResult(1, permission1);
                }
            }
            // With nothing left to ask for, the callback is unregistered here; otherwise it stays
            // in callbacks for dispatchResult.
            boolean empty = permission_list.isEmpty();
            if(empty) {
                removeCallback(callback);
                return;
            }
            FileUtils.requestRuntimePermissions(activity, (String[])permission_list.toArray(new String[0]), 1);
        }
    }
}
