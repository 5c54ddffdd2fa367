/*
 * Handles a click on the profile settings screen in one of two ways chosen by action. Action 0
 * launches the camera when the permission check passes and otherwise requests camera permission;
 * any other value opens an image picker.
 */
package com.gallavik.xdrop;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.gallavik.xdrop.profile.ProfileSettingsActivity;

public final class ProfileClickListener implements View.OnClickListener {

    public final int action;
    public final ProfileSettingsActivity activity;

    public ProfileClickListener(ProfileSettingsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ProfileSettingsActivity activity = this.activity;
        switch (this.action) {
            case 0:
                AppPermissions permissions = DefaultHolder.DEFAULT_INSTANCE;
                if (permissions.isGrantedOrUnknown(activity, "android.permission.CAMERA")) {
                    activity.launchCamera();
                } else {
                    // The outcome goes to a PermissionTask with code 0; the camera is not launched
                    // here in this case.
                    permissions.requestPermissions(activity, AppPermissions.CAMERA_PERMISSIONS, new PermissionTask(0, activity));
                }
                return;
            default:
                try {
                    Intent intent = new Intent("android.intent.action.PICK");
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Request code 1 marks the picker result when it returns to the activity.
                    activity.startActivityForResult(intent, 1);
                } catch (Exception e) {
                    // If starting the picker fails, for example when no app handles the intent, a
                    // toast is shown instead.
                    ToastUtil.show(R.string.personal_avatar_nickname_no_camera, 1);
                }
                return;
        }
    }
}
