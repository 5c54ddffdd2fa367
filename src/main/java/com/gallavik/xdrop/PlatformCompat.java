/*
 * Static one-line wrappers over Android platform calls: checking the media-location permission,
 * setting a media URI on a MediaDescription builder, and binding the process's network traffic to
 * a given network or clearing that binding.
 */
package com.gallavik.xdrop;

import android.Manifest;
import android.content.Context;
import android.media.MediaDescription;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;

public abstract class PlatformCompat {
    /**
     * Returns the platform's grant result for ACCESS_MEDIA_LOCATION, to be compared against
     * PackageManager.PERMISSION_GRANTED.
     */
    public static int checkMediaLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION);
    }

    public static void applyMediaUri(MediaDescription.Builder builder, Uri mediaUri) {
        builder.setMediaUri(mediaUri);
    }

    /**
     * Passing null to bindProcessToNetwork removes any earlier binding, so traffic follows the
     * default network again.
     */
    public static void unbindProcessFromNetwork(ConnectivityManager connectivityManager) {
        connectivityManager.bindProcessToNetwork(null);
    }

    public static void bindProcessToNetwork(ConnectivityManager connectivityManager, Network network) {
        connectivityManager.bindProcessToNetwork(network);
    }
}
