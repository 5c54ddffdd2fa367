/*
 * Maps each local content type to a LocalHandler that reads that content from the device, filled
 * once in the static block. A caller looks up the handler for a type, gets an empty container with
 * getContainer, then fills it with fillContainer, or asks for one item by path with getItem.
 * MediaHandler queries MediaStore and groups rows by album, day, artist or folder through groupBy.
 * AppHandler lists installed packages or APK files found on external storage, and FileHandler
 * lists one folder or walks the storage for a file category. The static helpers build the
 * ErrorReporter parameter sets that the item and container constructors take.
 */
package com.gallavik.xdrop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The local content handlers by type: photos, videos and music from MediaStore, apps from the
 * PackageManager and APK files from the storage, files and file categories from the file system.
 */
public final class LocalHandlerRegistry {
    /**
     * A single handler instance serves several types, so handlers keep no per-type state and tell
     * types apart by the container's type or the type argument. A type not put here gets null from
     * get.
     */
    public static final HashMap<ContentType, LocalHandler> handlers = new HashMap<ContentType, LocalHandler>();
    /** Files at least this big are listed as big files. */
    public static final long BIG_FILE_SIZE = 10L * 1024 * 1024;

    static {
        // MOVIE has no case of its own in uriOf, so it queries the video table, as VIDEO does.
        MediaHandler media = new MediaHandler();
        handlers.put(ContentType.PHOTO, media);
        handlers.put(ContentType.VIDEO, media);
        handlers.put(ContentType.MOVIE, media);
        handlers.put(ContentType.MUSIC, media);
        AppHandler apps = new AppHandler();
        handlers.put(ContentType.APP, apps);
        handlers.put(ContentType.APK, apps);
        FileHandler files = new FileHandler();
        // These six types share one FileHandler: FILE lists a folder, and the other five are
        // categories that matches decides by extension, size or age.
        for (ContentType t : new ContentType[]{ContentType.FILE, ContentType.DOCUMENT, ContentType.ZIP,
                ContentType.EBOOK, ContentType.BIG, ContentType.NEW}) {
            handlers.put(t, files);
        }
    }

    private LocalHandlerRegistry() {
    }

    /**
     * Every handler reads the system through the static AppContext.context field, so it must be
     * set before any handler is used.
     */
    static Context context() {
        return AppContext.context;
    }

    /**
     * The id is stored under both "id" and "category_path". A null name is stored as "" so that
     * the "name" value is never null. putValue takes the value first and the key second.
     */
    static ErrorReporter params(String id, String name) {
        ErrorReporter params = new ErrorReporter(5);
        params.putValue(id, "id");
        params.putValue(name == null ? "" : name, "name");
        params.putValue(id, "category_path");
        return params;
    }

    /**
     * path is set after construction because params only carries it as id and category_path.
     */
    static ItemContainer container(ContentType type, String path, String name) {
        ItemContainer container = new ItemContainer(type, params(path, name));
        container.path = path;
        return container;
    }

    /**
     * The absolute path serves as id and as file_path. For a missing file, length and lastModified
     * both give 0.
     */
    static ErrorReporter fileParams(File file) {
        String path = file.getAbsolutePath();
        ErrorReporter params = params(path, file.getName());
        params.putValue(path, "file_path");
        params.putValue(Long.valueOf(file.length()), "file_size");
        params.putValue(Long.valueOf(file.lastModified()), "date_modified");
        return params;
    }

    static FileItem fileItem(ContentType type, File file) {
        return new FileItem(type, fileParams(file));
    }

    /** Splits containers' worth of items into child containers by a key, in first-seen order. */
    static ArrayList groupBy(ContentType type, String prefix, List<FileItem> items, List<String> keys, List<String> names) {
        // keys and names run parallel to items, and a group takes its name from the first item
        // that has its key. For example, items a, b, c with keys x, y, x give group prefix/x
        // holding a and c, then prefix/y holding b. Each group gets no child containers and its
        // items as contents. keys and names must be at least as long as items.
        LinkedHashMap<String, ItemContainer> groups = new LinkedHashMap<String, ItemContainer>();
        LinkedHashMap<String, ArrayList> members = new LinkedHashMap<String, ArrayList>();
        for (int i = 0; i < items.size(); i++) {
            String key = keys.get(i);
            ItemContainer group = groups.get(key);
            if (group == null) {
                group = container(type, prefix + "/" + key, names.get(i));
                groups.put(key, group);
                members.put(key, new ArrayList());
            }
            members.get(key).add(items.get(i));
        }
        ArrayList result = new ArrayList();
        for (String key : groups.keySet()) {
            ItemContainer group = groups.get(key);
            group.setContents(new ArrayList(), members.get(key));
            result.add(group);
        }
        return result;
    }

    /** Photos, videos and music from MediaStore: "items", "albums", "date/albums", "artists", "folders". */
    public static final class MediaHandler implements LocalHandler {
        /**
         * PHOTO reads images and MUSIC reads audio. Every other type, VIDEO and MOVIE included,
         * reads the video table.
         */
        static Uri uriOf(ContentType type) {
            switch (type) {
                case PHOTO:
                    return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                case MUSIC:
                    return MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                default:
                    return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            }
        }

        @Override
        public ItemContainer getContainer(ContentType type, String path) {
            // The path doubles as the container's name.
            return container(type, path, path);
        }

        /** One media row as an item; groupKey and groupName receive its album (or artist, folder). */
        static FileItem read(ContentType type, Cursor c, String[] group) {
            // group is filled in place: [0] album or bucket id, [1] its name, [2] artist id, [3]
            // artist name. [2] and [3] are set only for music and stay null otherwise.
            String id = String.valueOf(c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
            String path = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            String name = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            if (name == null && path != null) {
                name = new File(path).getName();
            }
            long size = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
            // MediaStore keeps DATE_MODIFIED in seconds, so it is scaled to milliseconds; for
            // example, 1000 becomes 1000000.
            long modified = c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED)) * 1000L;
            ErrorReporter params = params(id, name);
            params.putValue(path, "file_path");
            params.putValue(Long.valueOf(size), "file_size");
            params.putValue(Long.valueOf(modified), "date_modified");
            params.putValue(id, "media_id");
            params.putValue(Boolean.TRUE, "has_thumbnail");
            String albumId;
            String albumName;
            if (type == ContentType.MUSIC) {
                albumId = String.valueOf(c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID)));
                albumName = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM));
                String artist = c.getString(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST));
                params.putValue(Long.valueOf(c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DURATION))), "duration");
                params.putValue(artist == null ? "" : artist, "artist");
                params.putValue(albumName == null ? "" : albumName, "album");
                group[2] = String.valueOf(c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST_ID)));
                group[3] = artist;
            } else {
                albumId = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
                albumName = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                if (type != ContentType.PHOTO) {
                    params.putValue(Long.valueOf(c.getLong(c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION))), "duration");
                    // Video items store the bucket id's hash as an Integer, or -1 with no bucket,
                    // while photos store the bucket id string itself.
                    params.putValue(Integer.valueOf(albumId == null ? -1 : albumId.hashCode()), "album_id");
                } else {
                    params.putValue(albumId, "album_id");
                }
                params.putValue(albumName == null ? "" : albumName, "album_name");
            }
            params.putValue(albumId, "group_id");
            group[0] = albumId;
            group[1] = albumName;
            // The item class follows the type: PHOTO gives PhotoItem, MUSIC gives MusicItem, and
            // everything else gives VideoInfo.
            switch (type) {
                case PHOTO:
                    return new PhotoItem(type, params);
                case MUSIC:
                    return new MusicItem(type, params);
                default:
                    return new VideoInfo(params);
            }
        }

        @Override
        public void fillContainer(ItemContainer container) throws ContentException {
            ContentType type = container.type;
            // A null path falls to the final branch and yields a flat list of items.
            String path = container.path == null ? "items" : container.path;
            ContentResolver resolver = context().getContentResolver();
            ArrayList<FileItem> items = new ArrayList<FileItem>();
            ArrayList<String> albumKeys = new ArrayList<String>();
            ArrayList<String> albumNames = new ArrayList<String>();
            ArrayList<String> artistKeys = new ArrayList<String>();
            ArrayList<String> artistNames = new ArrayList<String>();
            Cursor c = null;
            try {
                // All columns are fetched newest first, and groupBy keeps that order, so both
                // groups and their items run from newest to oldest.
                c = resolver.query(uriOf(type), null, null, null,
                        MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                while (c != null && c.moveToNext()) {
                    String[] group = new String[4];
                    FileItem item = read(type, c, group);
                    // A row is dropped when it has no path, or when its file is missing and its
                    // size is not positive. A missing file with a positive size is kept.
                    if (item.path == null || !new File(item.path).exists() && item.getSize() <= 0) {
                        continue;
                    }
                    items.add(item);
                    // String.valueOf turns a null key into "null", so rows without an album share
                    // one group. Non-music rows all get artist key "null".
                    albumKeys.add(String.valueOf(group[0]));
                    albumNames.add(group[1] == null ? "" : group[1]);
                    artistKeys.add(String.valueOf(group[2]));
                    artistNames.add(group[3] == null ? "" : group[3]);
                }
            } catch (RuntimeException e) {
                throw new ContentException(500, "Media query failed: " + e.getMessage(), e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Prefixes are tested in this order, so "date..." wins first, and photo and video
            // "albums..." take the folder branch before the music album branch. Any other path
            // gives the flat list.
            if (path.startsWith("date")) {
                ArrayList<String> days = new ArrayList<String>();
                // Days are formatted in the default time zone, and the day string is both key and
                // name, giving group paths like "date/yyyy-MM-dd".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                for (FileItem item : items) {
                    days.add(format.format(new Date(item.dateModified)));
                }
                container.setContents(groupBy(type, "date", items, days, days), new ArrayList());
            } else if (path.startsWith("albums") && type != ContentType.MUSIC) {
                // Photo and video albums are their folders: the group id is the folder path.
                ArrayList<String> folders = new ArrayList<String>();
                for (FileItem item : items) {
                    File parent = new File(item.path).getParentFile();
                    folders.add(parent == null ? "/" : parent.getAbsolutePath());
                }
                // The empty prefix makes each path "/" plus the folder path, for example
                // "//sdcard/DCIM". substring(1) removes the extra slash, so id, path and
                // folderName all become "/sdcard/DCIM". The group's name is the bucket name of its
                // first item.
                ArrayList groups = groupBy(type, "", items, folders, albumNames);
                for (Object g : groups) {
                    ItemContainer group = (ItemContainer) g;
                    group.id = group.path.substring(1);
                    group.path = group.id;
                    group.folderName = group.id;
                }
                container.setContents(groups, new ArrayList());
            } else if (path.startsWith("albums")) {
                // Music albums are keyed by album id, so two albums with the same title stay
                // apart.
                container.setContents(groupBy(type, "albums", items, albumKeys, albumNames), new ArrayList());
            } else if (path.startsWith("artists")) {
                container.setContents(groupBy(type, "artists", items, artistKeys, artistNames), new ArrayList());
            } else if (path.startsWith("folders")) {
                ArrayList<String> folders = new ArrayList<String>();
                ArrayList<String> folderNames = new ArrayList<String>();
                for (FileItem item : items) {
                    File parent = new File(item.path).getParentFile();
                    folders.add(parent == null ? "/" : parent.getAbsolutePath());
                    folderNames.add(parent == null ? "/" : parent.getName());
                }
                // Paths are "folders/" plus the folder path, so stripping that prefix turns
                // "folders//sdcard/Music" into folderName "/sdcard/Music".
                ArrayList groups = groupBy(type, "folders", items, folders, folderNames);
                for (Object g : groups) {
                    ((ItemContainer) g).folderName = ((ItemContainer) g).path.substring("folders/".length());
                }
                container.setContents(groups, new ArrayList());
            } else {
                container.setContents(new ArrayList(), items);
            }
        }

        @Override
        public FileItem getItem(ContentType type, String path) throws ContentException {
            Cursor c = null;
            try {
                // Looks up the row whose DATA column equals path exactly and reads only the first
                // match, or returns null when none matches. The group keys are thrown away.
                c = context().getContentResolver().query(uriOf(type), null,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
                if (c != null && c.moveToFirst()) {
                    return read(type, c, new String[4]);
                }
                return null;
            } catch (RuntimeException e) {
                throw new ContentException(500, "Media query failed: " + e.getMessage(), e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /** Installed apps from the PackageManager and APK files found on the storage. */
    public static final class AppHandler implements LocalHandler {
        @Override
        public ItemContainer getContainer(ContentType type, String path) {
            return container(type, path, path);
        }

        /**
         * When an archive file is given, the source dirs point at it, so the label loads from that
         * file. The id is the package name for installed apps and the file path for archives. The
         * type is APK whenever a file is given, whatever installed says.
         */
        static AppItem2 appItem(PackageManager pm, PackageInfo info, File apk, boolean installed) {
            ApplicationInfo app = info.applicationInfo;
            if (apk != null && app != null) {
                app.sourceDir = apk.getAbsolutePath();
                app.publicSourceDir = apk.getAbsolutePath();
            }
            File file = apk != null ? apk : new File(app.sourceDir);
            ErrorReporter params = fileParams(file);
            String label = app == null ? info.packageName : String.valueOf(app.loadLabel(pm));
            params.putValue(installed ? info.packageName : file.getAbsolutePath(), "id");
            params.putValue(label, "name");
            params.putValue(Boolean.TRUE, "has_thumbnail");
            params.putValue(info.packageName, "package_name");
            params.putValue(Integer.valueOf(info.versionCode), "version_code");
            params.putValue(info.versionName == null ? "" : info.versionName, "version_name");
            params.putValue(Boolean.valueOf(app != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0), "is_system_app");
            return new AppItem2(apk != null ? ContentType.APK : ContentType.APP, params);
        }

        /**
         * The root is depth 0, and listing stops past depth 6. Hidden files and folders are
         * skipped, and .apk is matched without regard to case.
         */
        static void scanApks(File dir, ArrayList<File> out, int depth) {
            File[] children = dir.listFiles();
            if (children == null || depth > 6) {
                return;
            }
            for (File child : children) {
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory()) {
                    scanApks(child, out, depth + 1);
                } else if (child.getName().toLowerCase(Locale.US).endsWith(".apk")) {
                    out.add(child);
                }
            }
        }

        @Override
        public void fillContainer(ItemContainer container) throws ContentException {
            // A null path means "app". Paths starting with "apk" scan storage, and every other
            // path lists installed packages, with system apps only for "installed_all...".
            String path = container.path == null ? "app" : container.path;
            Context context = context();
            PackageManager pm = context.getPackageManager();
            ArrayList<FileItem> items = new ArrayList<FileItem>();
            if (path.startsWith("apk")) {
                ArrayList<File> apks = new ArrayList<File>();
                scanApks(Environment.getExternalStorageDirectory(), apks, 0);
                for (File apk : apks) {
                    PackageInfo info = pm.getPackageArchiveInfo(apk.getAbsolutePath(), 0);
                    if (info != null) {
                        items.add(appItem(pm, info, apk, false));
                    }
                }
            } else {
                boolean withSystem = path.startsWith("installed_all");
                for (PackageInfo info : pm.getInstalledPackages(0)) {
                    ApplicationInfo app = info.applicationInfo;
                    // The app's own package and packages without an ApplicationInfo are never
                    // listed.
                    if (app == null || info.packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    // An updated system app counts as a user app, so it is listed even without
                    // "installed_all".
                    boolean system = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                            && (app.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0;
                    if (system && !withSystem) {
                        continue;
                    }
                    items.add(appItem(pm, info, null, true));
                }
            }
            // Both the installed and the archive lists are sorted with AppComparator and stored as
            // items with no child containers.
            Collections.sort(items, new AppComparator());
            container.setContents(new ArrayList(), items);
        }

        @Override
        public FileItem getItem(ContentType type, String path) throws ContentException {
            PackageManager pm = context().getPackageManager();
            // path is first parsed as an archive file. If that fails, it is taken as an installed
            // package name, and an unknown name yields null.
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info != null) {
                return appItem(pm, info, new File(path), false);
            }
            try {
                return appItem(pm, pm.getPackageInfo(path, 0), null, true);
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
    }

    /** Folders and the file categories (by extension or size) from the file system. */
    public static final class FileHandler implements LocalHandler {
        /**
         * ".txt" appears in both DOCUMENTS and BOOKS, so text files are listed under both
         * categories.
         */
        static final String[] DOCUMENTS = {".doc", ".xls", ".ppt", ".docx", ".xlsx", ".pptx", ".wps", ".pdf", ".rtf", ".txt"};
        static final String[] ARCHIVES = {".zip", ".rar", ".iso", ".7z"};
        static final String[] BOOKS = {".umd", ".txt", ".ebk", ".chm", ".epub"};

        @Override
        public ItemContainer getContainer(ContentType type, String path) {
            if (type == ContentType.FILE) {
                // A null or "/" path opens the external storage root, so the file-system root
                // itself is never listed.
                File dir = new File(path == null || "/".equals(path) ? Environment.getExternalStorageDirectory().getAbsolutePath() : path);
                AlbumNode node = new AlbumNode(ContentType.FILE, params(dir.getAbsolutePath(), dir.getName()));
                node.path = dir.getAbsolutePath();
                node.isFolder = true;
                return node;
            }
            return container(type, path, path);
        }

        /**
         * BIG means at least BIG_FILE_SIZE, or 10485760 bytes. NEW means modified less than
         * 604800000 ms (7 days) ago, and a future timestamp also counts as new. Types outside the
         * switch match every file.
         */
        static boolean matches(ContentType type, File file) {
            String name = file.getName().toLowerCase(Locale.US);
            String[] exts;
            switch (type) {
                case DOCUMENT:
                    exts = DOCUMENTS;
                    break;
                case ZIP:
                    exts = ARCHIVES;
                    break;
                case EBOOK:
                    exts = BOOKS;
                    break;
                case BIG:
                    return file.length() >= BIG_FILE_SIZE;
                case NEW:
                    return System.currentTimeMillis() - file.lastModified() < 7L * 24 * 3600 * 1000;
                default:
                    return true;
            }
            for (String ext : exts) {
                if (name.endsWith(ext)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same walk as scanApks but deeper: the root is depth 0 and listing stops past depth 8.
         */
        static void scan(ContentType type, File dir, ArrayList<FileItem> out, int depth) {
            File[] children = dir.listFiles();
            if (children == null || depth > 8) {
                return;
            }
            for (File child : children) {
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory()) {
                    scan(type, child, out, depth + 1);
                } else if (matches(type, child)) {
                    // Category matches are created as FILE items, whatever category is being
                    // filled.
                    out.add(fileItem(ContentType.FILE, child));
                }
            }
        }

        @Override
        public void fillContainer(ItemContainer container) throws ContentException {
            // A FILE container lists one folder level, while the category types walk the whole
            // storage.
            if (container.type == ContentType.FILE) {
                ArrayList folders = new ArrayList();
                ArrayList files = new ArrayList();
                File[] children = container.path == null ? null : new File(container.path).listFiles();
                if (children == null) {
                    // listFiles gives null for a missing, unreadable or non-directory path, and
                    // that becomes a 404.
                    throw new ContentException(404, "Cannot list " + container.path);
                }
                for (File child : children) {
                    if (child.isHidden()) {
                        continue;
                    }
                    if (child.isDirectory()) {
                        folders.add(getContainer(ContentType.FILE, child.getAbsolutePath()));
                    } else {
                        files.add(fileItem(ContentType.FILE, child));
                    }
                }
                // Folders and files are sorted apart with IndexComparator(5), so all folders stay
                // ahead of files.
                Collections.sort(folders, new IndexComparator(5));
                Collections.sort(files, new IndexComparator(5));
                // Folder nodes made by getContainer are AlbumNodes and take setChildren. Other
                // FILE containers fall back to setContents.
                if (container instanceof AlbumNode) {
                    ((AlbumNode) container).setChildren(folders, files);
                } else {
                    container.setContents(folders, files);
                }
                return;
            }
            ArrayList<FileItem> items = new ArrayList<FileItem>();
            scan(container.type, Environment.getExternalStorageDirectory(), items, 0);
            if (container.type == ContentType.BIG) {
                // Big files come largest first. Long.compare avoids the overflow that subtracting
                // sizes could give.
                Collections.sort(items, new java.util.Comparator<FileItem>() {
                    @Override
                    public int compare(FileItem a, FileItem b) {
                        return Long.compare(b.getSize(), a.getSize());
                    }
                });
            } else {
                Collections.sort(items, new IndexComparator(5));
            }
            container.setContents(new ArrayList(), items);
        }

        @Override
        public FileItem getItem(ContentType type, String path) throws ContentException {
            // Only regular files give an item, and the type argument is ignored. Folders and
            // missing paths give null.
            File file = new File(path);
            return file.isFile() ? fileItem(ContentType.FILE, file) : null;
        }
    }
}
