/*
 * Gathers static one-line wrappers over platform calls: starting a foreground service and a
 * local-only hotspot, building a low-importance notification channel, registering broadcast
 * receivers with an explicit export flag, setting or clearing BitmapFactory.Options color-space
 * and config fields, and creating an in-memory dex class loader. The methods share no state and
 * can be called in any order.
 */
package com.gallavik.xdrop;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.net.wifi.WifiManager;

import com.gallavik.xdrop.app.MainReceiver;
import com.gallavik.xdrop.trans.OuterTransActivity;

import dalvik.system.InMemoryDexClassLoader;

import java.nio.ByteBuffer;

public abstract class AndroidCompat {

    public static void startForegroundService(Context context, Intent service) {
        context.startForegroundService(service);
    }

    public static void startHotspot(WifiManager wifiManager, HotspotCallback callback) {
        // A null handler makes the hotspot callback run on the main looper.
        wifiManager.startLocalOnlyHotspot(callback, null);
    }

    public static NotificationChannel createNotificationChannel(CharSequence name, String id) {
        // IMPORTANCE_LOW lets the channel's notifications show without making sound.
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
    }

    public static void disableLights(NotificationChannel channel) {
        channel.enableLights(false);
    }

    public static void registerExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver; the not-exported
        // variants below accept only the app's own and system broadcasts.
        context.registerReceiver(receiver,filter,Context.RECEIVER_EXPORTED);
    }

    public static void registerNotExported(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options opts) {
        opts.inPreferredColorSpace = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options opts,ColorSpace colorSpace) {
        opts.inPreferredColorSpace = colorSpace;
    }

    /**
     * outColorSpace and outConfig are filled in by a decode; this method and the next reset them
     * to null on the given options.
     */
    public static void clearOutColorSpace(BitmapFactory.Options opts) {
        opts.outColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options opts) {
        opts.outConfig = null;
    }

    public static InMemoryDexClassLoader createInMemoryDexClassLoader(ByteBuffer data, ClassLoader parent) {
        // The loader reads classes from the dex bytes in the buffer and asks the parent loader
        // first.
        return new InMemoryDexClassLoader(data, parent);
    }

    public static void noOp() { }

    public static void registerMultiReceiver(Context context, MultiReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerActivityReceiver(OuterTransActivity activity, MultiReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerSecondaryReceiver(Context context, ResetReceiver receiver, IntentFilter filter) {
        context.registerReceiver(receiver,filter,Context.RECEIVER_NOT_EXPORTED);
    }

    public static void registerMainReceiver(Context context, MainReceiver receiver, IntentFilter filter) {
        // Unlike the other typed registrations, the main receiver is registered as exported.
        context.registerReceiver(receiver,filter,Context.RECEIVER_EXPORTED);
    }
}
