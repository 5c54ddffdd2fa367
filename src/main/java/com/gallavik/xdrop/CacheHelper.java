/*
 * Builds storage locations from one lazily created, shared StorageDirectories. Cache entries get
 * names made of two hex digests: one of the task id joined to the sender (or the file name when
 * the sender is empty), and one of the file name, category and thumbnail flag. getCacheFileIn puts
 * a ".cache_"-prefixed entry under a caller-given parent, while getCacheFile puts the bare name
 * under the shared cacheDir. getTypeDirectory maps a content category to a folder under the shared
 * root and creates that folder if it is missing.
 */
package com.gallavik.xdrop;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;

public abstract class CacheHelper extends ReflectUtils {
    /**
     * Shared directories object; volatile so that the double-checked locking in getInstance
     * publishes a fully built instance to other threads.
     */
    public static volatile StorageDirectories instance;

    public static StorageFile getCacheFileIn(StorageFile parent, String taskId, String senderName, String fileName,
                                             ContentType contentCategory, boolean thumbnail) {
        getInstance().getClass();
        // With senderName "" and fileName "a.jpg", the first digest covers "taskId_a.jpg"; a
        // non-empty sender replaces the file name there.
        String name = TextUtils.isEmpty(senderName) ? fileName : senderName;
        return StorageFile.createChild(parent, ".cache_" +
                GroupFactory.digestHex(taskId + "_" + name) +
                "_" + GroupFactory.digestHex(fileName + contentCategory + (thumbnail ? "thumbnail" : "")));
    }

    public static StorageFile getCacheFile(String taskId, String senderName, String fileName,
                                           ContentType contentCategory, boolean thumbnail) {
        StorageDirectories sDir = getInstance();
        sDir.getClass();
        String name = TextUtils.isEmpty(senderName) ? fileName : senderName;
        String cacheName = GroupFactory.digestHex(taskId + "_" + name) +
                "_" + GroupFactory.digestHex(fileName + contentCategory + (thumbnail ? "thumbnail" : ""));
        // The cache directory is created before its child is returned, so callers can write to the
        // entry at once.
        if (!sDir.cacheDir.exists()) {
            sDir.cacheDir.create();
        }

        return StorageFile.createChild(sDir.cacheDir, cacheName);
    }

    public static StorageFile getTypeDirectory(ContentType contentCategory, String fileName) {
        StorageDirectories sDir = getInstance();
        sDir.getClass();
        ContentType contentCategory2;
        // A FILE category is narrowed by the lower-cased extension (Locale.US), so the lookup is
        // independent of the device locale; an empty or unknown extension keeps FILE.
        if (contentCategory == ContentType.FILE && TextUtils.isEmpty((CharSequence) null)) {
            contentCategory = ContentType.FILE;
            String ext = FileUtils.getExtension(fileName);
            HashMap<String, ContentType> hashMap = FileTypes.CATEGORY_BY_EXTENSION;
            if (!TextUtils.isEmpty(ext)) {
                contentCategory2 = (ContentType) FileTypes.CATEGORY_BY_EXTENSION.get(ext.toLowerCase(Locale.US));
                if (contentCategory2 != null) {
                    contentCategory = contentCategory2;
                }
            }
        }

        StorageFile storageFile = null;
        String str;
        // folder chosen by the ordinal of the content category
        switch (contentCategory.ordinal()) {
            // Ordinals 4 and 6 both map to "apps/".
            case 4:
            case 6:
                str = "apps/";
                break;
            case 0:
                str = "music/";
                break;
            case 1:
                str = "videos/";
                break;
            case 3:
                str = "photos/";
                break;
            case 11:
                str = "contacts/";
                break;
            case 7:
                str = "files/";
                break;
            // Categories without a folder return null and create nothing.
            default:
                return storageFile;
        }
        if (!TextUtils.isEmpty(null)) {
            str += (String) null;
        }
        // The folder is created under the shared root only when absent, so repeated calls are
        // cheap and idempotent.
        storageFile = StorageFile.createChild(sDir.root, str);
        if (storageFile != null && !storageFile.exists()) {
            storageFile.create();
        }
        return storageFile;
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check stops two racing threads from both constructing it.
     */
    public static StorageDirectories getInstance() {
        if (instance == null) {
            synchronized (CacheHelper.class) {
                if (instance == null) {
                    instance = new StorageDirectories(AppContext.context, ApkStorage.getRootDir());
                }
            }
        }

        return instance;
    }
}
