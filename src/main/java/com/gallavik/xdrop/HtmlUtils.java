package com.gallavik.xdrop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.gallavik.xdrop.history.HistoryManagerActivity;
import com.gallavik.xdrop.settings.SettingsActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Text and app-state helpers: decoding of the names carried in shared file names, coloured
 * HTML spans, MediaStore path queries, the last finished transfer (for the history badge), the
 * wait spinner around a section cancel, and opening a history item.
 */
public final class HtmlUtils {

    /** The application, set by ShareApp at start. */
    public static Context context;

    /** The last transfer that moved files; cleared when the history is cleared. */
    public static TransSummaryInfo lastTransferInfo;

    private HtmlUtils() {
    }

    /** Undoes the %-escaping of a name field in a shared file name ("a%20b" gives "a b"). */
    public static String decode(String text) {
        return text == null ? null : Uri.decode(text);
    }

    /** text as an HTML span in color (for Html.fromHtml), e.g. wrapColor("#77baff", "1.2 GB"). */
    public static String wrapColor(String color, String text) {
        return "<font color='" + color + "'>" + TextUtils.htmlEncode(text == null ? "" : text) + "</font>";
    }

    /**
     * The _data paths of the MediaStore rows matching selection in sortOrder; a null uri asks the
     * external Files table. A failed query gives an empty list.
     */
    public static List<String> queryPaths(Context context, Uri uri, String selection, String sortOrder) {
        List<String> paths = new ArrayList<>();
        Uri table = uri != null ? uri : MediaStore.Files.getContentUri("external");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(table, new String[]{"_data"}, selection, null, sortOrder);
            if (cursor != null) {
                int column = cursor.getColumnIndex("_data");
                while (column >= 0 && cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    if (!TextUtils.isEmpty(path)) {
                        paths.add(path);
                    }
                }
            }
        } catch (Exception ignored) {
            // a provider that refuses the query gives no paths
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return paths;
    }

    /**
     * Adds to paths the _data paths of the external Files rows whose display name contains any
     * of keywords (case-insensitive, LIKE with the keyword passed as an argument).
     */
    public static void collectMatchingPaths(List<String> paths, Context context, String[] keywords) {
        if (keywords == null) {
            return;
        }
        for (String keyword : keywords) {
            if (TextUtils.isEmpty(keyword)) {
                continue;
            }
            String escaped = keyword.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                        new String[]{"_data"}, "_display_name LIKE ? ESCAPE '\\'",
                        new String[]{"%" + escaped + "%"}, null);
                if (cursor != null) {
                    int column = cursor.getColumnIndex("_data");
                    while (column >= 0 && cursor.moveToNext()) {
                        String path = cursor.getString(column);
                        if (!TextUtils.isEmpty(path) && !paths.contains(path)) {
                            paths.add(path);
                        }
                    }
                }
            } catch (Exception ignored) {
                // a provider that refuses the query adds nothing
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /** A plain file item for path; null when there is no such file. */
    public static FileItem createItem(Context context, String path) {
        return AppConfig.getFileItem(context, path);
    }

    /** Whether the system share sheet can be offered from activity (a live activity and a text receiver). */
    public static boolean canShowShareDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        return !activity.getPackageManager().queryIntentActivities(send, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Shows the wait spinner before a section is cancelled (only over an activity). */
    public static void beforeToggle(Context context) {
        if (context instanceof Activity) {
            AppConfig.showProgress((Activity) context);
        }
    }

    /** Hides the wait spinner shown by beforeToggle. */
    public static void refreshState() {
        AppConfig.hideProgress();
    }

    /** Forgets the last transfer and its unread count once the history is cleared. */
    public static void reset() {
        lastTransferInfo = null;
        PreferenceStore.setInt(0, "KEY_TRANS_TIP_UNREAD_COUNT");
    }

    /** Re-reads the storage volumes and updates the storage row of the settings screen. */
    public static void refreshStorageInfo(SettingsActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        SettingsActivity.refreshStorageItem(activity);
    }

    /**
     * Opens a received item of the history screen: an apk goes to the installer, anything else
     * to the app registered for its MIME type. group and operator are the caller's row context;
     * opening needs only the item.
     */
    public static void openItem(HistoryManagerActivity activity, AppGroup group, FileItem item, Object operator) {
        if (activity == null || item == null) {
            return;
        }
        String path = !TextUtils.isEmpty(item.filePath) ? item.filePath : item.path;
        openFile(activity, path, ContentTypeResolver.resolve(item) == ContentType.APP, item.name);
    }

    /**
     * Opens a file on disk: an app (isApp) or .apk goes to the installer, anything else to the app
     * registered for its MIME type. A missing file, or no app to view it, toasts name.
     */
    public static void openFile(Activity activity, String path, boolean isApp, String name) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            ToastUtil.showToastText(0, name);
            return;
        }
        DataFile file = DataFile.fromPath(path);
        if (isApp || path.toLowerCase().endsWith(".apk")) {
            AppUtils2.installApk(activity, FileUtils.toContentUri(activity, file.getFile()));
            return;
        }
        Intent view = new Intent(Intent.ACTION_VIEW);
        view.setDataAndType(FileUtils.toContentUri(activity, file.getFile()), ContentTypeResolver.getMimeType(path));
        view.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivity(view);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showToastText(0, name);
        }
    }
}
