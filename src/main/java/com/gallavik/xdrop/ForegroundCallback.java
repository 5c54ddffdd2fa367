package com.gallavik.xdrop;

import android.app.Service;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gallavik.xdrop.service.ForegroundHookService;

/**
 * The hook service's connection to TranService. Below Android 7.1.1 both services go foreground
 * under the same notification id, then the hook service leaves the foreground, which removes that
 * notification while TranService stays a foreground service. The binding lasts as long as the hook
 * service does.
 */
public final class ForegroundCallback implements ServiceConnection {
    public final ForegroundHookService hook;

    public ForegroundCallback(ForegroundHookService hook) {
        this.hook = hook;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (!(binder instanceof ServiceBinder)) {
            return;
        }
        Service target = ((ServiceBinder) binder).getService();
        if (target == null || !ForegroundHookService.isBelowAndroidNMr1()) {
            return;
        }
        try {
            ForegroundHookService.startForegroundCompat(target);
            ForegroundHookService.startForegroundCompat(hook);
            hook.stopForeground(true);
            ForegroundHookService.started.set(true);
        } catch (Exception ignored) {
            // Foreground is best effort.
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        ForegroundHookService.started.set(false);
    }
}
