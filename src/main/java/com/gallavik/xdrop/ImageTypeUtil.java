package com.gallavik.xdrop;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Drawable ids for content: the default picture of an item (shown until its thumbnail loads),
 * the album/folder picture of a group, the picture of a file by its kind, and the small type
 * mark shown before a size.
 */
public final class ImageTypeUtil {

    private ImageTypeUtil() {
    }

    // ---------- default item pictures ----------

    /** The default picture of an item of type. */
    public static int defaultIconForType(ContentType type) {
        if (type == null) {
            return R.drawable.common_file_default_icon;
        }
        switch (type) {
            case APP:
            case APK:
            case GAME:
                return R.drawable.common_app_default_icon;
            case PHOTO:
                return R.drawable.common_photo_default_icon;
            case MUSIC:
                return R.drawable.common_music_default_blue_icon;
            case VIDEO:
            case MOVIE:
                return R.drawable.common_video_default_icon;
            default:
                return R.drawable.common_file_default_icon;
        }
    }

    public static int iconForCategory(ContentType type) {
        return defaultIconForType(type);
    }

    /** The default picture for data that is a ContentType or an item; the file picture otherwise. */
    public static int iconForItem(Object data) {
        if (data instanceof FileItem) {
            return getFileIcon((FileItem) data);
        }
        if (data instanceof ContentItem) {
            return defaultIconForType(((ContentItem) data).type);
        }
        return defaultIconForType(data instanceof ContentType ? (ContentType) data : null);
    }

    // ---------- file pictures ----------

    /** The picture of a file: its category's picture, or for a document its kind (doc, pdf, zip ...). */
    public static int getFileIcon(FileItem item) {
        if (item == null) {
            return R.drawable.common_file_default_icon;
        }
        ContentType type = ContentTypeResolver.resolve(item);
        if (type != ContentType.FILE) {
            return defaultIconForType(type);
        }
        String path = !TextUtils.isEmpty(item.filePath) ? item.filePath : item.path;
        switch (FileUtils.getExtension(path).toLowerCase(Locale.US)) {
            case "doc":
            case "docx":
            case "rtf":
            case "odt":
                return R.drawable.common_file_doc_icon;
            case "pdf":
                return R.drawable.common_file_pdf_icon;
            case "ppt":
            case "pptx":
            case "odp":
                return R.drawable.common_file_ppt_icon;
            case "txt":
            case "log":
                return R.drawable.common_file_txt_icon;
            case "xls":
            case "xlsx":
            case "csv":
            case "ods":
                return R.drawable.common_file_xls_icon;
            case "zip":
            case "rar":
            case "7z":
            case "tar":
            case "gz":
                return R.drawable.common_file_zip_icon;
            default:
                return R.drawable.common_file_default_icon;
        }
    }

    public static int iconForFile(FileItem item) {
        return getFileIcon(item);
    }

    public static int defaultIconForItem(FileItem item) {
        return getFileIcon(item);
    }

    /** The default picture of a song (or any file item). */
    public static int getType(FileItem item) {
        return getFileIcon(item);
    }

    // ---------- group pictures ----------

    /** The album picture of a group of type; a folder for plain files. */
    public static int getCategoryIcon(ContentType type) {
        if (type == null) {
            return R.drawable.common_folder_default_icon;
        }
        switch (type) {
            case APP:
            case APK:
            case GAME:
                return R.drawable.common_app_album_icon;
            case PHOTO:
                return R.drawable.common_photo_album_icon;
            case MUSIC:
                return R.drawable.common_music_album_icon;
            case VIDEO:
            case MOVIE:
                return R.drawable.common_video_album_icon;
            default:
                return R.drawable.common_folder_default_icon;
        }
    }

    public static int getCollectionIcon(ContentType type) {
        return getCategoryIcon(type);
    }

    public static int iconForType(ContentType type) {
        return getCategoryIcon(type);
    }

    /** The album picture for data that is a ContentType or an item; a folder otherwise. */
    public static int iconForContainer(Object data) {
        if (data instanceof ContentItem) {
            return getCategoryIcon(((ContentItem) data).type);
        }
        return getCategoryIcon(data instanceof ContentType ? (ContentType) data : null);
    }

    // ---------- small type marks ----------

    /** The small mark of a type, shown before a size. */
    public static int getTypeIcon(ContentType type) {
        if (type == null) {
            return R.drawable.common_content_file_small_icon;
        }
        switch (type) {
            case APP:
            case APK:
            case GAME:
                return R.drawable.common_content_app_small_icon;
            case PHOTO:
                return R.drawable.common_content_picture_small_icon;
            case MUSIC:
                return R.drawable.common_content_music_small_icon;
            case VIDEO:
            case MOVIE:
                return R.drawable.common_content_video_small_icon;
            default:
                return R.drawable.common_content_file_small_icon;
        }
    }

    public static int getCategoryLabelIcon(ContentType type) {
        return getTypeIcon(type);
    }
}
