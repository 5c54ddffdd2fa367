package com.gallavik.xdrop;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes a newer build of this app downloaded from a peer (its signatures already checked against
 * the installed app): records it as the known update, then hands it to the system installer.
 */
public final class ApkInstallTask extends BaseTask {
    public final UpdateManager manager;
    public final int versionCode;
    public final StorageFile apkFile;

    public ApkInstallTask(UpdateManager manager, int versionCode, StorageFile apkFile) {
        this.manager = manager;
        this.versionCode = versionCode;
        this.apkFile = apkFile;
    }

    private Context context() {
        Object context = manager.primary;
        return context instanceof Context ? (Context) context : AppContext.context;
    }

    @Override
    public void doWork() throws Exception {
        Context context = context();
        File file = apkFile == null ? null : apkFile.getFile();
        if (file == null || !file.isFile()) {
            throw new IllegalStateException("apk missing");
        }
        PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        if (archive == null || !context.getPackageName().equals(archive.packageName)) {
            throw new IllegalStateException("not a build of this app");
        }
        // The peer check compares later offers against this version, so the same build is not
        // downloaded again.
        UpdateInfo update = new UpdateInfo(manager);
        update.start = versionCode;
        update.input = file.getAbsolutePath();
        manager.listeners = update;
    }

    @Override
    public void onFinished(Exception e) {
        Object updating = manager.registry;
        if (updating instanceof AtomicBoolean) {
            ((AtomicBoolean) updating).set(false);
        }
        if (e != null) {
            return;
        }
        Context context = context();
        try {
            AppUtils2.installApk(context, FileUtils.toContentUri(context, apkFile.getFile()));
        } catch (Exception ignored) {
            // No installer, or a background start was refused; the peer-update notification
            // still offers the file later.
        }
    }
}
