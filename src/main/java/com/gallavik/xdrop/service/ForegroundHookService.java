/*
 * Registers a ForegroundCallback that wraps this service with ForegroundRegistry when the service
 * is created, and unregisters it when the service is destroyed. Both calls use the application
 * context. The service refuses binding and asks not to be restarted after being killed.
 */
package com.gallavik.xdrop.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.gallavik.xdrop.ForegroundCallback;
import com.gallavik.xdrop.ForegroundRegistry;

import java.util.concurrent.atomic.AtomicBoolean;

public class ForegroundHookService extends Service {

    public static AtomicBoolean started = new AtomicBoolean(false);

    public static boolean isBelowAndroidNMr1() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context app = getApplicationContext();
        // The callback holds this service instance, and onDestroy drops the registration again.
        ForegroundCallback cb = new ForegroundCallback(this);
        ForegroundRegistry.register(app, cb);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Context app = getApplicationContext();
        ForegroundRegistry.unregister(app);
        super.onDestroy();
    }

    public static void startForegroundCompat(Service service) {
        Notification notification = new Notification.Builder(service).getNotification();
        // Moves the given service to the foreground under notification id 10, using a notification
        // that has no content set.
        service.startForeground(10, notification);
    }
}
