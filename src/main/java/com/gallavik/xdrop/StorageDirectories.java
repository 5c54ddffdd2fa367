/*
 * Builds the app's directory tree under a root DataFile. The hidden thumbnail, temp, cache and log
 * folders are each marked with a .nomedia file; the apps, photos, music, videos, files and
 * contacts folders are left visible. The constructor creates whatever is missing, empties the temp
 * folder and posts a MaintenanceTask that receives this instance. getTmpDir recreates the temp
 * folder on demand, and listCacheFiles gathers the cache entries together with filtered files from
 * four of the content folders.
 */
package com.gallavik.xdrop;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

public final class StorageDirectories {
    /**
     * The content folders are not kept as fields; listCacheFiles rebuilds them from root using the
     * same names.
     */
    public final DataFile root;
    public final DataFile tmpDir;
    public final DataFile cacheDir;
    public final DataFile thumbnailDir;
    public final DataFile logDir;

    public StorageDirectories(Context context, DataFile root) {
        this.root = root;
        if (!root.exists()) {
            root.mkdirs();
        }

        // Each child is created only if it is missing, so building again over the same root leaves
        // existing contents in place.
        thumbnailDir = DataFile.createChild(root, ".thumbnails/");
        if (thumbnailDir != null && !thumbnailDir.exists()) {
            thumbnailDir.mkdirs();
        }
        // hideFromMedia runs even when the folder already existed, so older folders that lack a
        // .nomedia file get one.
        hideFromMedia(thumbnailDir);

        tmpDir = DataFile.createChild(root, ".caches/.tmp/");
        if (tmpDir != null && !tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        hideFromMedia(tmpDir);

        cacheDir = DataFile.createChild(root, ".caches/.cache/");
        if (cacheDir != null && !cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        hideFromMedia(cacheDir);

        logDir = DataFile.createChild(root, ".caches/.log/");
        if (logDir != null && !logDir.exists()) {
            logDir.mkdirs();
        }
        hideFromMedia(logDir);

        DataFile appsDir = DataFile.createChild(root, "apps/");
        if (appsDir != null && !appsDir.exists()) {
            appsDir.mkdirs();
        }

        DataFile photosDir = DataFile.createChild(root, "photos/");
        if (photosDir != null && !photosDir.exists()) {
            photosDir.mkdirs();
        }

        DataFile musicDir = DataFile.createChild(root, "music/");
        if (musicDir != null && !musicDir.exists()) {
            musicDir.mkdirs();
        }

        DataFile videosDir = DataFile.createChild(root, "videos/");
        if (videosDir != null && !videosDir.exists()) {
            videosDir.mkdirs();
        }

        DataFile filesDir = DataFile.createChild(root, "files/");
        if (filesDir != null && !filesDir.exists()) {
            filesDir.mkdirs();
        }

        DataFile contactsDir = DataFile.createChild(root, "contacts/");
        if (contactsDir != null && !contactsDir.exists()) {
            contactsDir.mkdirs();
        }

        // Runs only after every field is set, because getTmpDir reads tmpDir and the posted task
        // receives this instance. Temp files from an earlier run are removed on each construction.
        FileUtils.clearDirectory(getTmpDir());
        DelayedTaskUtils.postRunnable(new MaintenanceTask(0, this));
    }

    /**
     * Creates an empty .nomedia file inside dir when none is there yet, which tells the Android
     * media scanner to skip that folder.
     */
    public static void hideFromMedia(DataFile dir) {
        DataFile nomedia = DataFile.createChild(dir, ".nomedia");
        if (nomedia != null && !nomedia.exists()) {
            nomedia.createFile();
        }
    }

    /**
     * Recreates the temp folder if it was deleted after construction, so callers get a directory
     * that has been asked to exist.
     */
    public final DataFile getTmpDir() {
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }
        return tmpDir;
    }

    /**
     * Adds the cache folder's entries first, then files that match one shared filter from apps,
     * photos, music and videos, in that order; the files and contacts folders are not scanned.
     * Missing folders and null listings add nothing, so the result can be empty but is never null.
     */
    public final DataFile[] listCacheFiles() {
        ArrayList<DataFile> files = new ArrayList<>();
        if (cacheDir.exists()) {
            DataFile[] listFiles = cacheDir.listFiles();
            if (listFiles != null) {
                files.addAll(Arrays.asList(listFiles));
            }
        }
        MultiTypeHelper filter = new MultiTypeHelper(21);

        DataFile appsDir = DataFile.createChild(root, "apps/");
        if (appsDir != null && appsDir.exists()) {
            DataFile[] listFiles = appsDir.listFilesWithFilter(filter);
            if (listFiles != null) {
                files.addAll(Arrays.asList(listFiles));
            }
        }

        DataFile photosDir = DataFile.createChild(root, "photos/");
        if (photosDir != null && photosDir.exists()) {
            DataFile[] listFiles = photosDir.listFilesWithFilter(filter);
            if (listFiles != null) {
                files.addAll(Arrays.asList(listFiles));
            }
        }

        DataFile musicDir = DataFile.createChild(root, "music/");
        if (musicDir != null && musicDir.exists()) {
            DataFile[] listFiles = musicDir.listFilesWithFilter(filter);
            if (listFiles != null) {
                files.addAll(Arrays.asList(listFiles));
            }
        }

        DataFile videosDir = DataFile.createChild(root, "videos/");
        if (videosDir != null && videosDir.exists()) {
            DataFile[] listFiles = videosDir.listFilesWithFilter(filter);
            if (listFiles != null) {
                files.addAll(Arrays.asList(listFiles));
            }
        }
        return files.toArray(new DataFile[0]);
    }
}
