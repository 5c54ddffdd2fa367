/*
 * Android service that manages a local-only hotspot reservation on request and reports outcomes by
 * broadcast. Each start command carries an int "action" extra. Action 0 closes the current
 * reservation and stops the service. Action 1 stores the retry count, closes any existing
 * reservation and starts a ConfirmListener with a HotspotCallback bound to this service. The
 * reservation sits in a static field shared by all instances, and results go out as "ap_changed"
 * broadcasts limited to this app's package.
 */
package com.gallavik.trans.found.wifi;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.util.Log;

import com.gallavik.xdrop.ConfirmListener;
import com.gallavik.xdrop.HotspotCallback;

public class RemoteApService extends Service {

    public WifiManager wifiManager;
    public int retryCount;
    public static WifiManager.LocalOnlyHotspotReservation hotspotReservation;

    public RemoteApService() {
        retryCount = 0;
    }

    /**
     * 通过发送广播将结果通知
     */
    public static void sendApStateBroadcast(RemoteApService service, int state, String ssid, String pwd) {
        // State 1 carries ssid and pwd, and state 3 reuses the ssid argument as the failure reason
        // and adds the retry count. Any other state carries only the state.
        Intent apStateIntent = new Intent("ap_changed");
        apStateIntent.putExtra("state", state);
        if (state == 1) {
            apStateIntent.putExtra("ssid", ssid);
            apStateIntent.putExtra("pwd", pwd);
        } else if (state == 3) {
            apStateIntent.putExtra("fail_reason", ssid);
            apStateIntent.putExtra("retry_count", service.retryCount);
        }
        // setPackage limits delivery to receivers in this app's own package.
        apStateIntent.setPackage(service.getPackageName());
        service.sendBroadcast(apStateIntent);
    }

    public static void closeHotspotReservation() {
        if (hotspotReservation != null) {
            try {
                hotspotReservation.close();
            } catch (Exception e) {
                Log.e("RemoteApService", "closeLOHSReservation error", e);
            }
            // The field is cleared even when close throws, so later commands do not reuse the old
            // reservation.
            hotspotReservation = null;
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        try {
            handleCommand(intent);
        } catch (Exception e) {
            Log.e("RemoteApService", "handleCommand error", e);
            // Any exception from handleCommand becomes a state 3 broadcast, and String.valueOf
            // turns a null message into "null".
            sendApStateBroadcast(this, 3, String.valueOf(e.getMessage()), null);
        }
        // NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Synchronized so two commands cannot interleave closing and starting the shared reservation.
     */
    public final synchronized void handleCommand(Intent intent) {
        // A missing action extra gives -1, which matches no case, so the command is ignored.
        int cmdId = intent.getIntExtra("action", -1);
        switch (cmdId) {
            case 0: {
                closeHotspotReservation();
                stopSelf();
                break;
            }
            case 1: {
                // The count is kept so a later failure broadcast can report it through
                // retry_count.
                retryCount = intent.getIntExtra("retry_count", 0);
                if (hotspotReservation != null) {
                    closeHotspotReservation();
                }
                new ConfirmListener(0, wifiManager).start(new HotspotCallback(this));
                break;
            }
        }
    }

}
