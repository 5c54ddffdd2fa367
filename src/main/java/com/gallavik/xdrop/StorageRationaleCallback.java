package com.gallavik.xdrop;

import android.content.Intent;
import android.net.Uri;

/**
 * Answer to the storage-permission explanation shown by the splash screen (PermissionTask). Open:
 * ask again when the system still shows its own prompt, otherwise open the app's settings page
 * (request 1100; SplashActivity re-runs the check when it returns). Cancel: go on without storage.
 */
public final class StorageRationaleCallback implements ActionCallback {
    public final PermissionTask task;
    public final boolean showRationale;

    public StorageRationaleCallback(PermissionTask task, boolean showRationale) {
        this.task = task;
        this.showRationale = showRationale;
    }

    public void onClose() {
        onConfirm();
    }

    @Override
    public void onConfirm() {
        SplashActivity activity = (SplashActivity) task.target;
        if (showRationale) {
            DefaultHolder.DEFAULT_INSTANCE.requestPermissions(activity, AppPermissions.storagePermissions, new PermissionTask(task.kind, activity));
            return;
        }
        try {
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, 1100);
        } catch (Exception e) {
            task.cancel();
        }
    }

    @Override
    public void onCancel() {
        task.cancel();
    }
}
