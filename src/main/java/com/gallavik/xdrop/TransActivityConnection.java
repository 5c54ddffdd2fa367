package com.gallavik.xdrop;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;

/**
 * Binding of the transfer screen to TranService: once bound the screen holds the service and
 * hears peers coming and going (TransActivity.onDestroy stops that and unbinds).
 */
public final class TransActivityConnection implements ServiceConnection {
    public final TransActivity activity;

    public TransActivityConnection(TransActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (!(binder instanceof ServiceBinder)) {
            return;
        }
        Object svc = ((ServiceBinder) binder).getService();
        if (svc instanceof TranService) {
            activity.transService = (TranService) svc;
            if (!UserManager.listeners.contains(activity.stateListener)) {
                UserManager.register(activity.stateListener);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        UserManager.removeListener(activity.stateListener);
        activity.transService = null;
    }
}
