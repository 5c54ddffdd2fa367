package com.gallavik.xdrop;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Pair;

import com.bumptech.glide.Glide;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Three roles under one name. As a base class: the image loader module hooks (applyOptions,
 * registerComponents), the compare-and-set helper of Future2 (each cas name hands over to its
 * compareAndSet twin, so a subclass overrides one of each pair). As static state: the last transfer summary and the ad init flags. As static helpers:
 * HTML colour spans, the progress dialog, the temp folder, storage folders and share targets.
 */
public class AppConfig {

    /** Summary of the last finished transfer, shown by the result dialogs. */
    public static TransSummaryInfo transferInfo;
    /** Summary of the last session, read by the main screen (uninstalled apks, results). */
    public static TransSummaryInfo summary;
    /** Set once the ad SDK is initialised; cleared with pendingConfig by InitCallback. */
    public static boolean ready;
    public static Object pendingConfig;

    /** Application context, set by init. */
    public static Context appContext;
    private static WeakReference<Dialog> progressRef;

    public AppConfig() {
    }

    // ---- image loader module hooks (no options and no components by default) ----

    public void applyOptions(Context context, GlideBuilder builder) {
    }

    public void registerComponents(Context context, Glide glide, GlideRegistry registry) {
    }

    // ---- compare-and-set helper of Future2 ----

    /** Plain write of the waiter link. */
    public void setNext(ThreadNode node, ThreadNode next) {
        node.next = next;
    }

    /** Plain write of the waiter thread. */
    public void setThread(ThreadNode node, Thread thread) {
        node.thread = thread;
    }

    /** Used by the ThreadNode constructor; same as setThread. */
    public void putThread(ThreadNode node, Thread thread) {
        setThread(node, thread);
    }

    /** Swaps the listeners to ChainNode.EMPTY while they are still expected. */
    public boolean casListener(Future2 future, ChainNode expected) {
        return compareAndSetState(future, expected);
    }

    public boolean compareAndSetState(Future2 future, ChainNode expected) {
        return casListener(future, expected);
    }

    public boolean casValue(Future2 future, Object expected, Object update) {
        return compareAndSetValue(future, expected, update);
    }

    public boolean compareAndSetValue(Future2 future, Object expected, Object update) {
        return casValue(future, expected, update);
    }

    public boolean casWaiter(Future2 future, ThreadNode expected, ThreadNode update) {
        return compareAndSetNext(future, expected, update);
    }

    public boolean compareAndSetNext(Future2 future, ThreadNode expected, ThreadNode update) {
        return casWaiter(future, expected, update);
    }

    // ---- static helpers ----

    /** Keeps the application context for the helpers below. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        getTempDir();
    }

    private static Context context() {
        return appContext != null ? appContext : AppContext.context;
    }

    /** HTML span that shows text in the given colour, e.g. {@code #1777F3}. */
    public static String colorText(String color, String text) {
        return "<font color='" + color + "'>" + TextUtils.htmlEncode(text == null ? "" : text) + "</font>";
    }

    /** Same as colorText. */
    public static String colorize(String color, String text) {
        return colorText(color, text);
    }

    /** Shows one modal spinner for the activity; a second call replaces the first. */
    public static void showProgress(Activity activity) {
        // Background tasks show it too: a dialog is made on the main thread only.
        if (android.os.Looper.myLooper() != android.os.Looper.getMainLooper()) {
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> showProgress(activity));
            return;
        }
        hideProgress();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(true);
        try {
            dialog.show();
            progressRef = new WeakReference<>(dialog);
        } catch (Exception e) {
            // the activity window is gone
        }
    }

    public static void hideProgress() {
        WeakReference<Dialog> ref = progressRef;
        progressRef = null;
        Dialog dialog = ref != null ? ref.get() : null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // the window was already detached
            }
        }
    }

    /** Folder for short-lived files; created when missing. */
    public static File getTempDir() {
        Context context = context();
        File base = context != null ? context.getExternalCacheDir() : null;
        if (base == null && context != null) {
            base = context.getCacheDir();
        }
        if (base == null) {
            base = new File(System.getProperty("java.io.tmpdir", "/tmp"));
        }
        File dir = new File(base, "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    // ---- storage ----

    /**
     * Fills volumes with the mounted storage volumes and returns the primary root path (the
     * primary volume, else the first one, else the external storage directory).
     */
    public static String loadStorageVolumes(Context context, ArrayList volumes) {
        volumes.clear();
        List<StorageInfo> infos = PathUtils.getStorages(context);
        if (infos != null) {
            volumes.addAll(infos);
        }
        for (Object o : volumes) {
            if (((StorageInfo) o).isPrimary) {
                return ((StorageInfo) o).path;
            }
        }
        if (!volumes.isEmpty()) {
            return ((StorageInfo) volumes.get(0)).path;
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** A folder node for path, titled name; a storage volume root is marked isRoot. */
    public static AlbumNode createFolder(String path, String name, String rootPath, ArrayList volumes) {
        ErrorReporter params = new ErrorReporter(5);
        params.putValue(path, "id");
        params.putValue(TextUtils.isEmpty(name) ? path : name, "name");
        params.putValue(path, "category_path");
        AlbumNode node = new AlbumNode(ContentType.FILE, params);
        node.title = TextUtils.isEmpty(name) ? path : name;
        boolean root = path != null && path.equalsIgnoreCase(rootPath);
        if (volumes != null) {
            for (Object o : volumes) {
                StorageInfo info = (StorageInfo) o;
                if (path != null && path.equalsIgnoreCase(info.path)) {
                    root = true;
                    node.rootNode.add(info);
                }
            }
        }
        node.isRoot = root;
        return node;
    }

    /** A file item for a plain file; null for a folder or a missing file. */
    public static FileItem toFileEntry(StorageFile file) {
        if (file == null || !file.exists() || file.isDirectory()) {
            return null;
        }
        return newFileItem(file.getPath(), file.getName(), file.length2(), file.lastModified());
    }

    /** The file item for path, or null when there is no such file. */
    public static FileItem getFileItem(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        StorageFile file = StorageFile.fromPathOrUri(path);
        if (file == null || !file.exists()) {
            return null;
        }
        return newFileItem(path, file.getName(), file.length2(), file.lastModified());
    }

    private static FileItem newFileItem(String path, String name, long size, long modified) {
        ErrorReporter params = new ErrorReporter(5);
        params.putValue(path, "id");
        params.putValue(name, "name");
        params.putValue(path, "file_path");
        params.putValue(size, "file_size");
        params.putValue(modified, "date_modified");
        return new FileItem(ContentType.FILE, params);
    }

    /** The secondary (SD card) volume, or null when there is only one volume. */
    public static StorageInfo getSecondaryStorage(Context context) {
        return PathUtils.findSdCard(context);
    }

    /**
     * first: path of the volume that receives files (the secondary one when it is the one
     * chosen in the settings, else the primary); second: "free / total" of that volume, or null
     * when it can't be read.
     */
    public static Pair getStorageSummary(Context context, StorageInfo primary, StorageInfo secondary) {
        String chosen = new Preferences(context).getString("SETTING_STORAGE", null);
        StorageInfo info = primary;
        if (secondary != null && !TextUtils.isEmpty(chosen) && chosen.equalsIgnoreCase(secondary.path)) {
            info = secondary;
        }
        if (info == null || TextUtils.isEmpty(info.path)) {
            return new Pair(null, null);
        }
        File dir = new File(info.path);
        long total = dir.getTotalSpace();
        if (total <= 0) {
            return new Pair(info.path, null);
        }
        String text = Formatter.formatFileSize(context, dir.getUsableSpace()) + " / " + Formatter.formatFileSize(context, total);
        return new Pair(info.path, text);
    }

    // ---- QR and sharing ----

    public static Bitmap createQrCode(int size, String text) {
        return QrCodeUtils.createQrBitmap(size, text);
    }

    /** Activities that take shared text; only those of packageName when it is given. */
    public static List<ResolveInfo> queryShareApps(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        return list != null ? list : new ArrayList<ResolveInfo>();
    }

    /**
     * Share targets for the share sheet: the share methods (ShareMethod types 1 to 8, and email)
     * whose app is installed, each sharing content's message; with none installed, one entry that
     * offers the message to any app through the system chooser.
     */
    public static List<ShareMethod> buildShareTargets(final Activity activity, final AppQuery content) {
        List<ShareMethod> targets = new ArrayList<>();
        for (int type = 1; type <= 9; type++) {
            ShareMethod method = new ShareMethod(activity, type == 9 ? 0 : type);
            if (method.installed) {
                method.cache = content;
                targets.add(method);
            }
        }
        if (targets.isEmpty() && !queryShareApps(activity, null).isEmpty()) {
            ShareMethod any = new ShareMethod(R.string.common_operate_more, R.drawable.invite_icon_email, activity, null);
            any.cache = content;
            any.installed = true;
            any.clickListener = new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    if (content.listener instanceof ConfirmListener) {
                        ((ConfirmListener) content.listener).onDismiss();
                    }
                    Intent send = new Intent(Intent.ACTION_SEND);
                    send.setType("text/plain");
                    send.putExtra(Intent.EXTRA_TEXT, content.message);
                    try {
                        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.app_name)));
                    } catch (Exception ignored) {
                    }
                }
            };
            targets.add(any);
        }
        return targets;
    }
}
