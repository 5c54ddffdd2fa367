package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Fetches the app config from the URL in the "KEY_CONFIG_URL" setting and stores the values it
 * knows: "KEY_ADS_ENABLED" (boolean) and "KEY_NEXT_AD_TIME" (epoch ms). With no URL, a failed
 * download or an unreadable answer, the stored values (or their defaults) stay as they are.
 */
public final class ConfigFetcher {
    public static final String KEY_CONFIG_URL = "KEY_CONFIG_URL";
    public static final String KEY_CONFIG_FETCH_TIME = "KEY_CONFIG_FETCH_TIME";
    /** Config answers larger than this are not read. */
    private static final int MAX_BYTES = 64 * 1024;
    private static final Object LOCK = new Object();

    private ConfigFetcher() {
    }

    /** Runs on the calling (background) thread; returns whether a config was applied. */
    public static boolean fetch() {
        Context context = AppContext.context;
        if (context == null) {
            return false;
        }
        Preferences prefs = new Preferences(context);
        String url = prefs.getString(KEY_CONFIG_URL, "");
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        synchronized (LOCK) {
            File target = new File(context.getCacheDir(), "app_config.json");
            // A leftover file would turn the request into a range request.
            target.delete();
            try {
                FileDownloader downloader = new FileDownloader(url, new LocalFile(target), false);
                downloader.execute(new HttpDataFetcher(10000, 1, 1), null, null, true);
                if (!downloader.checksumPassed || !target.isFile() || target.length() > MAX_BYTES) {
                    return false;
                }
                JSONObject config = new JSONObject(readText(target));
                apply(prefs, config);
                prefs.putLong(KEY_CONFIG_FETCH_TIME, System.currentTimeMillis());
                return true;
            } catch (Throwable e) {
                return false;
            } finally {
                target.delete();
            }
        }
    }

    /** Stores the known keys whose values have the right type; everything else is ignored. */
    private static void apply(Preferences prefs, JSONObject config) {
        Object adsEnabled = config.opt(HashUtils.KEY_ADS_ENABLED);
        if (adsEnabled instanceof Boolean) {
            prefs.putBoolean(HashUtils.KEY_ADS_ENABLED, (Boolean) adsEnabled);
        }
        Object nextAdTime = config.opt(DeviceInfo.KEY_NEXT_AD_TIME);
        if (nextAdTime instanceof Number && ((Number) nextAdTime).longValue() >= 0L) {
            prefs.putLong(DeviceInfo.KEY_NEXT_AD_TIME, ((Number) nextAdTime).longValue());
        }
    }

    private static String readText(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
