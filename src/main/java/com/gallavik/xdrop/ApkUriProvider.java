package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the device content loaders (CategoryProvider, StorageLoader, ExtensionLoader): each one
 * reads one kind of content for a content path. The paths are "items" (every item, also
 * "app/items", "apk/items"...), a list of groups ("albums", "artists", "folders", "date/albums",
 * "app") and one group ("albums/12", "date/albums/20240131", "app/0"), whose last segment is the
 * group's numeric id. As a LocalHandler a loader makes the container of a path, fills it and finds
 * single items.
 * <p>
 * Also holds the static helpers its callers share: MediaStore and APK archive reads, toasts, the
 * HTTP method rule and the connected peer of the current session.
 */
public abstract class ApkUriProvider implements LocalHandler {
    /** Whether the peer of the current session joined over this device's hotspot (type 1). */
    public static volatile boolean isApPeer;
    /** Name of the peer of the current session. */
    public static volatile String peerName;

    public final Context context;

    public ApkUriProvider(Context context) {
        this.context = context;
    }

    /** A loader on the application context. */
    public ApkUriProvider() {
        this(AppContext.context);
    }

    // ---- HTTP

    /** Only GET and HEAD requests go without a body. */
    public static boolean permitsRequestBody(String method) {
        return !("GET".equals(method) || "HEAD".equals(method));
    }

    // ---- toasts

    /** Shows the text of resId; duration 0 is short, 1 long. */
    public static void showToast(int resId, int duration) {
        ToastUtil.showToast(resId, duration);
    }

    // ---- APK archives

    /**
     * The package info of an APK file, or null when it cannot be parsed. Its application info points
     * at the file, so the label and icon of an uninstalled APK can be loaded from it.
     */
    public static PackageInfo getPackageInfo(Context context, String path) {
        if (context == null || path == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
            if (info != null && info.applicationInfo != null) {
                info.applicationInfo.sourceDir = path;
                info.applicationInfo.publicSourceDir = path;
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    /** Same as getPackageInfo. */
    public static PackageInfo getArchiveInfo(Context context, String path) {
        return getPackageInfo(context, path);
    }

    /** The label of the APK at sourceDir, or null when it cannot be read. */
    public static String getLabel(Context context, String sourceDir, PackageInfo packageInfo) {
        if (context == null || packageInfo == null || packageInfo.applicationInfo == null) {
            return null;
        }
        try {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            if (sourceDir != null) {
                appInfo.sourceDir = sourceDir;
                appInfo.publicSourceDir = sourceDir;
            }
            CharSequence label = context.getPackageManager().getApplicationLabel(appInfo);
            return label == null ? null : label.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- MediaStore

    private static int columnInt(Cursor c, String column, int fallback) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? fallback : (int) c.getLong(index);
    }

    private static long columnLong(Cursor c, String column, long fallback) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? fallback : c.getLong(index);
    }

    private static String columnString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? null : c.getString(index);
    }

    /** One MediaStore row as a MusicItem, PhotoItem or VideoInfo (by type); null without a path. */
    public static FileItem readItem(ContentType type, Cursor c) {
        String path = columnString(c, MediaStore.MediaColumns.DATA);
        if (path == null) {
            return null;
        }
        String mediaId = String.valueOf(columnLong(c, MediaStore.MediaColumns._ID, -1L));
        String name = columnString(c, MediaStore.MediaColumns.DISPLAY_NAME);
        if (name == null) {
            name = new File(path).getName();
        }
        ErrorReporter params = new ErrorReporter(5);
        params.put(path, "id");
        params.put(name, "name");
        params.put(path, "file_path");
        params.put(columnLong(c, MediaStore.MediaColumns.SIZE, 0L), "file_size");
        params.put(columnLong(c, MediaStore.MediaColumns.DATE_MODIFIED, 0L) * 1000L, "date_modified");
        params.put(mediaId, "media_id");
        params.put(Boolean.TRUE, "has_thumbnail");
        switch (type) {
            case MUSIC:
                params.put(columnInt(c, MediaStore.Audio.AudioColumns.ALBUM_ID, -1), "album_id");
                params.put(columnInt(c, MediaStore.Audio.AudioColumns.ARTIST_ID, -1), "artist_id");
                String album = columnString(c, MediaStore.Audio.AudioColumns.ALBUM);
                String artist = columnString(c, MediaStore.Audio.AudioColumns.ARTIST);
                params.put(album == null ? "" : album, "album_name");
                params.put(artist == null ? "" : artist, "artist_name");
                params.put(columnLong(c, MediaStore.Audio.AudioColumns.DURATION, 0L), "duration");
                return new MusicItem(ContentType.MUSIC, params);
            case PHOTO: {
                params.put(columnInt(c, MediaStore.Images.ImageColumns.BUCKET_ID, -1), "album_id");
                String bucket = columnString(c, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
                params.put(bucket == null ? "" : bucket, "album_name");
                params.put(columnLong(c, MediaStore.Images.ImageColumns.DATE_TAKEN, 0L), "date_taken");
                params.put(columnInt(c, MediaStore.Images.ImageColumns.ORIENTATION, 0), "orientation");
                return new PhotoItem(ContentType.PHOTO, params);
            }
            default: {
                params.put(columnInt(c, MediaStore.Video.VideoColumns.BUCKET_ID, -1), "album_id");
                String bucket = columnString(c, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
                params.put(bucket == null ? "" : bucket, "album_name");
                params.put(columnLong(c, MediaStore.Video.VideoColumns.DURATION, 0L), "duration");
                return new VideoInfo(params);
            }
        }
    }

    /**
     * Every row of a MediaStore table as items of type, newest first; rows whose file is gone are
     * left out.
     */
    public static List<FileItem> queryItems(Context context, ContentType type, Uri uri) throws ContentException {
        ArrayList<FileItem> items = new ArrayList<FileItem>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, null, null, null,
                    MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            while (c != null && c.moveToNext()) {
                FileItem item = readItem(type, c);
                if (item != null && new File(item.path).exists()) {
                    items.add(item);
                }
            }
        } catch (RuntimeException e) {
            throw new ContentException(500, "Media query failed: " + uri, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return items;
    }

    /** The videos of the device. */
    public static List<FileItem> queryVideos(Context context) throws ContentException {
        return queryItems(context, ContentType.VIDEO, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    /** The MediaStore item of a file path, or null when the table has no such row. */
    public static FileItem queryItem(Context context, ContentType type, String path, Uri uri) throws ContentException {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{path}, null);
            if (c != null && c.moveToFirst()) {
                return readItem(type, c);
            }
            return null;
        } catch (RuntimeException e) {
            throw new ContentException(500, "Media query failed: " + path, e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    // ---- the loader

    /** The numeric id that ends a group path ("albums/12" gives 12), or null for other paths. */
    public static Integer groupId(String path) {
        if (path == null) {
            return null;
        }
        int slash = path.lastIndexOf('/');
        if (slash < 0 || slash == path.length() - 1) {
            return null;
        }
        try {
            return Integer.valueOf(path.substring(slash + 1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Whether path names a flat list of items ("items", "app/items"...). */
    public static boolean isItemsPath(String path) {
        return path == null || path.equals("items") || path.endsWith("/items");
    }

    /** An empty container for path, named name. */
    public static ItemContainer newContainer(ContentType type, String path, String name, int id) {
        ErrorReporter params = new ErrorReporter(5);
        params.put(path, "id");
        params.put(name == null ? path : name, "name");
        params.put(path, "category_path");
        params.put(id, "category_id");
        ItemContainer container = new ItemContainer(type, params);
        container.path = path;
        return container;
    }

    /** The container of path, not filled yet; a group path gets its group from loadItem. */
    public ItemContainer loadContainer(ContentType type, String path) {
        if (path == null) {
            path = "items";
        }
        Integer id = isItemsPath(path) ? null : groupId(path);
        if (id != null) {
            ItemContainer group = loadItem(type, path, id);
            if (group != null) {
                return group;
            }
        }
        return newContainer(type, path, path, id == null ? -1 : id);
    }

    /** The item at path. */
    public FileItem loadItem(ContentType type, String path) {
        return fetchItem(type, path);
    }

    /** The item at path; by default a plain file item. */
    public FileItem fetchItem(ContentType type, String path) {
        return HtmlUtils.createItem(context, path);
    }

    /** Fills a container: "items" paths with items, group lists with groups, a group with its items. */
    public void loadChildren(ItemContainer container) throws ContentException {
        String path = container.path;
        if (isItemsPath(path)) {
            loadItems(container);
        } else if (groupId(path) != null) {
            filterChildren((AppGroup) container);
        } else {
            loadChildren((AppGroup) container);
        }
    }

    /** Fills an "items" container; a loader without items leaves it empty. */
    public void loadItems(AppGroup group) {
        group.setContents(null, new ArrayList<FileItem>());
    }

    /** Fills a container with the groups of path; paths a loader does not know are refused. */
    public void loadChildren(AppGroup container) throws ContentException {
        throw new ContentException(0, "Unsupport path:" + container.path);
    }

    /** Fills a group with its items; paths a loader does not know are refused. */
    public void filterChildren(AppGroup container) throws ContentException {
        throw new ContentException(0, "Unsupport path:" + container.path);
    }

    /** The group of path with the given id, empty; loaders name their groups themselves. */
    public ItemContainer loadItem(ContentType type, String path, int id) {
        return newContainer(type, path, path, id);
    }

    // ---- LocalHandler

    @Override
    public ItemContainer getContainer(ContentType type, String path) {
        return loadContainer(type, path);
    }

    @Override
    public void fillContainer(ItemContainer container) throws ContentException {
        loadChildren(container);
    }

    @Override
    public FileItem getItem(ContentType type, String path) throws ContentException {
        return loadItem(type, path);
    }
}
