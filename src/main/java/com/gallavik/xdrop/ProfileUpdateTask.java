package com.gallavik.xdrop;

import android.widget.Toast;

import com.gallavik.xdrop.profile.ProfileSettingsActivity;

/**
 * The "save" answer of the profile screen's unsaved-changes prompt, run on the main thread. A
 * blank nickname is refused with a message and nothing is stored; otherwise the profile save
 * (ProfileSettingsCallback kind 0) runs.
 */
public final class ProfileUpdateTask extends ErrorCallback {
    public final ProfileSettingsActivity activity;
    public final int kind;

    public ProfileUpdateTask(ProfileSettingsActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onFailure(Exception e) {
        String nickname = activity.nicknameInput.getText().toString().trim();
        if (nickname.length() == 0) {
            ToastUtil.show(R.string.personal_avatar_nickname_empty, Toast.LENGTH_SHORT);
            return;
        }
        TaskExecutor.execute(new ProfileSettingsCallback(activity, 0));
    }
}
