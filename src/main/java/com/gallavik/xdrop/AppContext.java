package com.gallavik.xdrop;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide application holder and in-process object registry.
 * ShareApp stores itself in instance; context, application and app are the same Application
 * under the names the callers use. Objects too large for an intent (item containers, selected
 * item lists) are registered here and only their key travels in the intent.
 */
public final class AppContext {
    public static Application instance;
    public static Application context;
    public static Application application;
    public static Application app;

    private static final ConcurrentHashMap<String, Object> objects = new ConcurrentHashMap<String, Object>();
    private static final AtomicLong nextKey = new AtomicLong(1);
    private static final String KEY_PREFIX = "obj:";

    static {
        // ShareApp assigns instance while onCreate runs; the process Application is already
        // known to the framework then, so the other names start out pointing at it too.
        Application current = currentApplication();
        instance = current;
        set(current);
    }

    private AppContext() {
    }

    /** Points every name at the given Application. */
    public static void set(Application application) {
        instance = application;
        context = application;
        AppContext.application = application;
        app = application;
    }

    private static Application currentApplication() {
        try {
            Class<?> thread = Class.forName("android.app.ActivityThread");
            return (Application) thread.getMethod("currentApplication").invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    /** The Application under any of its names, whichever was set. */
    public static Application get() {
        if (instance != null) {
            if (context == null || application == null || app == null) {
                set(instance);
            }
            return instance;
        }
        if (context != null) return context;
        if (application != null) return application;
        return app;
    }

    /** Registers obj and returns the key that getObject gives it back for. */
    public static String putObject(Object obj) {
        String key = KEY_PREFIX + nextKey.getAndIncrement() + ":" + System.identityHashCode(obj);
        if (obj != null) {
            objects.put(key, obj);
        }
        return key;
    }

    /** The object registered under key, or null. The entry stays registered. */
    public static Object getObject(String key) {
        return key == null ? null : objects.get(key);
    }

    /**
     * Serializes a list of items for an intent extra. Items are registered in this process and
     * the result is a JSON object holding the key; Uris and strings are written as a JSON array.
     */
    public static String toJson(List list) {
        if (list == null) {
            return null;
        }
        boolean plain = true;
        for (Object o : list) {
            if (!(o instanceof Uri) && !(o instanceof String)) {
                plain = false;
                break;
            }
        }
        if (plain) {
            JSONArray array = new JSONArray();
            for (Object o : list) {
                array.put(o.toString());
            }
            return array.toString();
        }
        JSONObject json = new JSONObject();
        try {
            json.put("key", putObject(new ArrayList(list)));
            json.put("count", list.size());
        } catch (JSONException e) {
            return null;
        }
        return json.toString();
    }

    /**
     * Reads a list written by toJson: a registered list (taken out of the registry), or a JSON
     * array of strings, given back as Uris when they have a scheme. Anything else gives null.
     */
    public static Object fromJson(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        Object registered = objects.remove(json);
        if (registered != null) {
            return registered;
        }
        try {
            String trimmed = json.trim();
            if (trimmed.startsWith("{")) {
                JSONObject object = new JSONObject(trimmed);
                return objects.remove(object.optString("key"));
            }
            if (trimmed.startsWith("[")) {
                JSONArray array = new JSONArray(trimmed);
                ArrayList<Object> result = new ArrayList<Object>();
                for (int i = 0; i < array.length(); i++) {
                    Object value = array.get(i);
                    if (value instanceof String) {
                        Uri uri = Uri.parse((String) value);
                        result.add(uri.getScheme() != null ? uri : value);
                    } else {
                        Object key = value instanceof JSONObject ? ((JSONObject) value).opt("key") : null;
                        Object item = key instanceof String ? objects.remove(key) : null;
                        if (item != null) {
                            result.add(item);
                        }
                    }
                }
                return result;
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }

    public static Object deserialize(String json) {
        return fromJson(json);
    }

    public static Object parseItems(String json) {
        return fromJson(json);
    }

    /**
     * The current network phase for the transfer controller: 2 while Wi-Fi is connected,
     * otherwise 1 (disconnected).
     */
    public static int getInstance() {
        Application ctx = get();
        if (ctx == null) {
            return 1;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return info != null && info.isConnected() ? 2 : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /** Reports a connection stage for a device as an analytics event. */
    public static void report(Object device, String stage) {
        Application ctx = get();
        if (ctx == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("stage", stage);
        if (device != null) {
            map.put("device", device.getClass().getSimpleName());
        }
        ErrorReporter.reportMap(ctx, "SH_DeviceStage", map);
    }
}
