/*
 * Runs one of two callbacks, execute or cancel, whose behavior depends on kind and target. For the
 * scan kind, execute shows a camera-failure confirm dialog and cancel switches the found fragment
 * to mode 3. For the profile kind, execute shows a camera-denied dialog and cancel launches the
 * camera. For the splash kind, execute checks storage permission and cancel goes straight to the
 * main activity.
 */
package com.gallavik.xdrop;

import android.Manifest;
import android.os.Bundle;

import com.gallavik.xdrop.profile.ProfileSettingsActivity;
import com.gallavik.xdrop.trans.found.FoundFragment;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

/**
 * The type of target depends on kind: 1 is a ScanPresenter, 0 is a ProfileSettingsActivity,
 * and any other value is a SplashActivity.
 */
public final class PermissionTask extends PermissionCallback {

    public final int kind;
    public final Object target;

    public PermissionTask(int kind,Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void execute() {
        switch(kind) {
            case 1:
                {
                    final ScanPresenter session = (ScanPresenter)target;
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", session.activity.getResources().getString(R.string.permission_camera_failed_tips));
                    bundle.putString("btn1", session.activity.getResources().getString(R.string.permission_open));
                    ConfirmDialogFragment dialog = new ConfirmDialogFragment(session.activity);
                    // ConfirmListener receives this task and code 25; the dialog is shown under
                    // the tag init_camera, which the profile case also uses.
                    dialog.confirmListener = new ConfirmListener(25,this);
                    dialog.requestCode = 1;
                    dialog.setArguments(bundle);
                    dialog.show(session.fragmentManager, "init_camera");
                }
                break;
            default:
                String[] permissions = AppPermissions.storagePermissions;
                final AppPermissions permissionAgent = DefaultHolder.DEFAULT_INSTANCE;
                final SplashActivity activity = (SplashActivity)target;
                // Granted or unknown storage permission goes straight to the main activity and
                // schedules the enter step after 300 ms, the same steps cancel takes.
                if (permissionAgent.isGrantedOrUnknown(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    SplashActivity.startMainActivity(activity);
                    activity.scheduleEnter(300L);
                } else {
                    // The rationale flag is read before the dialog is shown and stored in
                    // StorageRationaleCallback, which also keeps this task.
                    final boolean showRational = DateUtils.shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    DateUtils.showPermissionDialog(activity, activity.getResources().getString(R.string.permission_storage), R.drawable.perm_storage_icon, activity.getResources().getString(R.string.permission_storage_content), new StorageRationaleCallback(this, showRational));
                }
                break;
            case 0:
                int requestCode = ProfileSettingsActivity.DEFAULT_REQUEST;
                final ProfileSettingsActivity activity1 = (ProfileSettingsActivity)target;
                Bundle bundle1 = new Bundle();
                bundle1.putString("msg", "Camera permission denied, Please grant permission first!");
                ConfirmDialogFragment dialog1 = new ConfirmDialogFragment(activity1);
                // Unlike the scan case, the profile dialog uses an ActionHandler with code 20
                // bound to the activity, and a fixed English message with no button text.
                dialog1.confirmListener = new ActionHandler(20,activity1);
                dialog1.requestCode = 1;
                dialog1.setArguments(bundle1);
                dialog1.show(activity1.getSupportFragmentManager(), "init_camera");
        }
    }

    @Override
    public final void cancel() {
        switch(kind) {
            case 1:
                ScanPresenter session = (ScanPresenter)target;
                BaseFragment2 fragment = session.fragment;
                // A null fragment leaves the mode unchanged.
                if (fragment != null) {
                    ((FoundFragment)fragment).switchMode(3);
                }
                break;
            default:
                // The splash cancel path skips the permission check entirely.
                SplashActivity activity = (SplashActivity)target;
                SplashActivity.startMainActivity(activity);
                activity.scheduleEnter(300L);
                break;
            case 0:
                int requestCode = ProfileSettingsActivity.DEFAULT_REQUEST;
                ProfileSettingsActivity activity2 = (ProfileSettingsActivity)target;
                activity2.launchCamera();
        }
    }
}
