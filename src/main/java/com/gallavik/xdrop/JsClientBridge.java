package com.gallavik.xdrop;

import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.gallavik.xdrop.web.WebClientActivity;

import org.json.JSONObject;

/**
 * The "client" object a page in WebClientActivity calls: what app and device it runs in, showing
 * the banner's close button, locking the orientation and closing the screen. Calls come on a
 * WebView thread; what touches views runs on the main thread.
 */
public final class JsClientBridge {
    public final WebClientActivity activity;

    public JsClientBridge(WebClientActivity activity) {
        this.activity = activity;
    }

    /** JSON with the app's package, version name and code, the Android version and the device model. */
    @JavascriptInterface
    public String getClientInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("package", activity.getPackageName());
            try {
                PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                info.put("versionName", pi.versionName);
                info.put("versionCode", pi.versionCode);
            } catch (Exception ignored) {
            }
            info.put("sdk", android.os.Build.VERSION.SDK_INT);
            info.put("model", android.os.Build.MODEL);
        } catch (Exception ignored) {
        }
        return info.toString();
    }

    /** Shows (true) or hides the banner's close button. */
    @JavascriptInterface
    public void showCloseButton(final boolean show) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.closeButton != null) {
                    activity.closeButton.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            }
        });
    }

    /** 0 landscape, 1 portrait, anything else unlocks. */
    @JavascriptInterface
    public void setOrientation(final int mode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.orientationMode = mode == 0 || mode == 1 ? mode : -1;
                activity.setRequestedOrientation(mode == 0 || mode == 1 ? mode : -1);
            }
        });
    }

    @JavascriptInterface
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
