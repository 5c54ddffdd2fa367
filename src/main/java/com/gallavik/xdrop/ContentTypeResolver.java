package com.gallavik.xdrop;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;
import java.util.Locale;

/**
 * Content type and MIME type of a file from its name: the category (app, photo, music, video,
 * contact, file) by FileTypes.CATEGORY_BY_EXTENSION, a finer file type (document, e-book, zip)
 * for icons, and the MIME type by TYPE_MAP with the platform's table as fallback.
 */
public final class ContentTypeResolver {

    /** Lower-case extension (no dot) to MIME type. */
    public static final HashMap<String, String> TYPE_MAP = new HashMap<>();

    private static final String[] DOCUMENTS = {"doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "rtf", "csv", "odt", "ods", "odp"};
    private static final String[] EBOOKS = {"epub", "mobi", "azw", "azw3", "fb2", "umd"};
    private static final String[] ARCHIVES = {"zip", "rar", "7z", "tar", "gz", "tgz", "bz2", "xz"};

    static {
        String[][] table = {
                {"apk", "application/vnd.android.package-archive"},
                {"vcf", "text/x-vcard"},
                {"mp3", "audio/mpeg"}, {"aac", "audio/aac"}, {"ac3", "audio/ac3"}, {"ogg", "audio/ogg"},
                {"mid", "audio/midi"}, {"mp2", "audio/mpeg"}, {"rm", "audio/x-pn-realaudio"},
                {"ra", "audio/x-pn-realaudio"}, {"wav", "audio/x-wav"}, {"m4a", "audio/mp4"},
                {"flac", "audio/flac"}, {"amr", "audio/amr"},
                {"mp4", "video/mp4"}, {"3gp", "video/3gpp"}, {"rmvb", "video/vnd.rn-realvideo"},
                {"mpg", "video/mpeg"}, {"mpeg", "video/mpeg"}, {"mkv", "video/x-matroska"},
                {"avi", "video/x-msvideo"}, {"mov", "video/quicktime"}, {"webm", "video/webm"},
                {"flv", "video/x-flv"}, {"wmv", "video/x-ms-wmv"},
                {"bmp", "image/bmp"}, {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"},
                {"gif", "image/gif"}, {"webp", "image/webp"}, {"tif", "image/tiff"}, {"tiff", "image/tiff"},
                {"ico", "image/x-icon"}, {"heic", "image/heic"},
                {"txt", "text/plain"}, {"htm", "text/html"}, {"html", "text/html"}, {"xml", "text/xml"},
                {"csv", "text/csv"}, {"rtf", "application/rtf"}, {"pdf", "application/pdf"},
                {"doc", "application/msword"},
                {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
                {"xls", "application/vnd.ms-excel"},
                {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
                {"ppt", "application/vnd.ms-powerpoint"},
                {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
                {"epub", "application/epub+zip"}, {"zip", "application/zip"},
                {"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"},
                {"tar", "application/x-tar"}, {"gz", "application/gzip"},
        };
        for (String[] row : table) {
            TYPE_MAP.put(row[0], row[1]);
        }
    }

    private ContentTypeResolver() {
    }

    private static String extension(String nameOrPath) {
        return FileUtils.getExtension(nameOrPath).toLowerCase(Locale.US);
    }

    // ---------- MIME ----------

    /** The MIME type of a file name or path; "" when the extension is unknown. */
    public static String resolveType(String nameOrPath) {
        String ext = extension(nameOrPath);
        if (ext.isEmpty()) {
            return "";
        }
        String mime = TYPE_MAP.get(ext);
        if (mime == null) {
            try {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            } catch (RuntimeException ignored) {
                // no platform table
            }
        }
        return mime == null ? "" : mime;
    }

    /** The MIME type of a file name or path; "*&#47;*" when the extension is unknown. */
    public static String getMimeType(String nameOrPath) {
        String mime = resolveType(nameOrPath);
        return TextUtils.isEmpty(mime) ? "*/*" : mime;
    }

    // ---------- content type ----------

    /** The category of a file name or path (APP, CONTACT, MUSIC, VIDEO, PHOTO, else FILE). */
    public static ContentType resolve(String path) {
        Object type = FileTypes.CATEGORY_BY_EXTENSION.get(extension(path));
        return type instanceof ContentType ? (ContentType) type : ContentType.FILE;
    }

    /** The category of an item: its own type, or for a plain file the category of its path. */
    public static ContentType resolve(FileItem item) {
        if (item == null) {
            return ContentType.FILE;
        }
        ContentType own = item.type;
        if (own != null && own != ContentType.FILE) {
            return own;
        }
        String path = !TextUtils.isEmpty(item.filePath) ? item.filePath : !TextUtils.isEmpty(item.path) ? item.path : item.name;
        return resolve(path);
    }

    public static ContentType typeOf(FileItem item) {
        return resolve(item);
    }

    public static ContentType typeOfPath(String path) {
        return resolve(path);
    }

    public static ContentType getCategory(FileItem item) {
        return resolve(item);
    }

    public static ContentType resolveCategory(FileItem item) {
        return resolve(item);
    }

    /**
     * The type shown for an item: its category, and for a plain file a finer DOCUMENT, EBOOK or
     * ZIP when the extension says so.
     */
    public static ContentType getType(FileItem item) {
        ContentType category = resolve(item);
        if (category != ContentType.FILE || item == null) {
            return category;
        }
        String ext = extension(!TextUtils.isEmpty(item.filePath) ? item.filePath : !TextUtils.isEmpty(item.path) ? item.path : item.name);
        if (contains(DOCUMENTS, ext)) {
            return ContentType.DOCUMENT;
        }
        if (contains(EBOOKS, ext)) {
            return ContentType.EBOOK;
        }
        if (contains(ARCHIVES, ext)) {
            return ContentType.ZIP;
        }
        return ContentType.FILE;
    }

    private static boolean contains(String[] list, String ext) {
        for (String s : list) {
            if (s.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
