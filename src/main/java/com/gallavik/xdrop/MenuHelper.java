package com.gallavik.xdrop;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Base of keyed list entries (see MessageEntry), and static helpers: popup menus of MenuItem rows,
 * thumbnail loaders for local media, query-string helpers, the device id, and the state shared by
 * connect statistics.
 */
public abstract class MenuHelper extends BaseException {
    private static final String KEY_DEVICE_ID = "KEY_DEVICE_ID";
    /** Edge of a thumbnail in pixels; decoded images are sampled down towards it. */
    private static final int THUMB_SIZE = 256;

    /** System apps whose package name contains one of these stay in app lists. */
    public static final String[] keptPackageNames = {"com.google.android", "com.android.chrome"};

    /** Which connect path ran last: "api", "hide_connect" or "hide_connect_no_id". */
    public static volatile String status;
    /** How the current connect was started, reported with the connect result. */
    public static volatile String connectMethod;
    /** The device being connected, for the connect statistics. */
    public static volatile DeviceInfo2 connectDevice;
    /** Time of the last connect check, to throttle repeated checks. */
    public static volatile long lastCheckTime;

    private static volatile String deviceId;

    public MenuHelper(String key) {
        super(key);
    }

    // ---------------------------------------------------------------- popup menus

    /** Shows items in a popup under anchor (above it when above is true). */
    public static PopupWindow show(View anchor, List items, boolean above, final EventListener listener) {
        final Context context = anchor.getContext();
        final MenuItemAdapter adapter = new MenuItemAdapter();
        for (Object item : items) {
            adapter.items.add((MenuItem) item);
        }
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        float density = context.getResources().getDisplayMetrics().density;
        int width = Math.max(anchor.getWidth(), (int) (180 * density));
        final PopupWindow popup = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popup.setOutsideTouchable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popup.dismiss();
                MenuItem item = (MenuItem) adapter.getItem(position);
                if (item != null && listener != null) {
                    listener.onEvent(item);
                }
            }
        });
        int yOff = 0;
        if (above) {
            listView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            yOff = -(anchor.getHeight() + listView.getMeasuredHeight());
        }
        popup.showAsDropDown(anchor, 0, yOff);
        return popup;
    }

    public static PopupWindow showPopupMenu(View anchor, List items, boolean above, EventListener listener) {
        return show(anchor, items, above, listener);
    }

    /** With attach, a tap on header opens the menu; without, the header stops reacting. */
    public static void bindMenu(View header, final List items, boolean attach, final EventListener listener) {
        if (header == null) {
            return;
        }
        if (!attach) {
            header.setOnClickListener(null);
            header.setClickable(false);
            return;
        }
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(v, items, false, listener);
            }
        });
    }

    // ---------------------------------------------------------------- ids, queries, statistics

    /** A stable id: ANDROID_ID, or a random UUID kept in preferences when that is unavailable. */
    public static String getDeviceId(Context context) {
        String id = deviceId;
        if (id != null) {
            return id;
        }
        synchronized (MenuHelper.class) {
            if (deviceId != null) {
                return deviceId;
            }
            Preferences prefs = new Preferences(context.getApplicationContext());
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                try {
                    id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                } catch (Exception e) {
                    id = null;
                }
                // Emulators share this well-known id, so it does not identify a device.
                if (TextUtils.isEmpty(id) || "9774d56d682e549c".equals(id)) {
                    id = UUID.randomUUID().toString().replace("-", "");
                }
                prefs.putString(KEY_DEVICE_ID, id);
            }
            deviceId = id;
            return id;
        }
    }

    /** Makes sure the device id exists before a report that carries it is built. */
    public static String prepare(Context context) {
        return getDeviceId(context);
    }

    /** Queues the report of a finished listen (hotspot) session that started at startTime. */
    public static void save(Context context, boolean success, long startTime, String errorMessage) {
        TaskExecutor.submitToFixedPool(new StatsReportTask(1, startTime, context, errorMessage, success));
    }

    /** URL-encodes value as UTF-8; null becomes "". */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * The parameters of a query string (the part after '?' when there is one), decoded; null for an
     * empty string. A key without '=' maps to "".
     */
    public static HashMap parseQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return null;
        }
        int q = query.indexOf('?');
        if (q >= 0) {
            query = query.substring(q + 1);
        }
        int hash = query.indexOf('#');
        if (hash >= 0) {
            query = query.substring(0, hash);
        }
        HashMap<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            params.put(decode(key), decode(value));
        }
        return params;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ---------------------------------------------------------------- thumbnails

    /** The media store thumbnail of image imageId, else the image file sampled down. */
    public static Bitmap loadPhotoThumbnail(int imageId, String albumId, Context context, String imagePath) {
        Bitmap bitmap = null;
        if (imageId >= 0) {
            try {
                bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
            } catch (Exception e) {
                bitmap = null;
            }
        }
        if (bitmap == null) {
            bitmap = decodeSampled(imagePath);
        }
        return bitmap;
    }

    /** Album art of album albumId from the media store, or null. */
    public static Bitmap loadAlbumArt(Context context, String albumId) {
        if (TextUtils.isEmpty(albumId)) {
            return null;
        }
        InputStream in = null;
        try {
            Uri uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"),
                    Long.parseLong(albumId));
            in = context.getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Throwable e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The picture embedded in an audio file, or null. */
    public static Bitmap extractAudioArt(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            return art == null ? null : BitmapFactory.decodeByteArray(art, 0, art.length);
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }

    /** The icon of an APK file that is not installed, or null. */
    public static Bitmap loadApkIcon(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, 0);
            if (info == null || info.applicationInfo == null) {
                return null;
            }
            ApplicationInfo app = info.applicationInfo;
            // Resources of an archive are read from its own path.
            app.sourceDir = apkPath;
            app.publicSourceDir = apkPath;
            Drawable icon = app.loadIcon(pm);
            if (icon instanceof BitmapDrawable) {
                return ((BitmapDrawable) icon).getBitmap();
            }
            return drawableToBitmap(icon);
        } catch (Throwable e) {
            return null;
        }
    }

    /** Renders a drawable at its intrinsic size (thumbnail size when it has none). */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        if (w <= 0 || h <= 0) {
            w = THUMB_SIZE;
            h = THUMB_SIZE;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** A thumbnail of a local file: image, video frame, APK icon or audio art; null otherwise. */
    public static Bitmap loadFileThumbnail(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String lower = path.toLowerCase();
        if (lower.endsWith(".apk")) {
            return loadApkIcon(context, path);
        }
        Bitmap bitmap = decodeSampled(path);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
        } catch (Throwable e) {
            bitmap = null;
        }
        if (bitmap == null) {
            bitmap = extractAudioArt(path);
        }
        return bitmap;
    }

    private static Bitmap decodeSampled(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            int sample = 1;
            while (bounds.outWidth / (sample * 2) >= THUMB_SIZE && bounds.outHeight / (sample * 2) >= THUMB_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            return null;
        }
    }
}
