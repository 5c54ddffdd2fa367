/*
 * Runs profile-settings work for ProfileSettingsActivity as a task chosen by kind. Kind 0 saves a
 * changed nickname and icon to preferences and to the in-memory user state, shrinks and stores a
 * custom avatar, and sets RESULT_OK when anything changed; its onError finishes the activity.
 * Other kinds record the current nickname and probe Wi-Fi band support through reflective calls.
 * Their onError then puts that nickname back into the input field and attaches the activity's
 * input filter and text listener.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.wifi.WifiManager;
import android.text.InputFilter;
import android.widget.EditText;

import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.profile.ProfileSettingsActivity;

import java.io.File;

public final class ProfileSettingsCallback extends BaseTask {
    public final int kind;
    public final ProfileSettingsActivity activity;

    public ProfileSettingsCallback(ProfileSettingsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final ProfileSettingsActivity activity = this.activity;
        final int kind = this.kind;
        switch (kind) {
            case 0:
                String nicknameStr = activity.nicknameInput.getText().toString().trim();
                // A nickname that is blank after trimming saves nothing: no name, no icon, no
                // result, and modified stays set.
                if (nicknameStr.length() != 0) {
                    boolean changed = false;
                    // A new name is written to four places: the UserSettings field, the
                    // "USER_NAME" preference, the local user, and the cached presence message when
                    // one exists.
                    if (!nicknameStr.equals(UserSettings.getUserName())) {
                        changed = true;
                        UserSettings.userName = nicknameStr;
                        new PreferenceStore(AppContext.context).putString("USER_NAME", nicknameStr);
                        UserManager.localUser.name = nicknameStr;
                        UserMessages.UserPresenceMessage message =
                                (UserMessages.UserPresenceMessage) UserManager.presenceMessages.get("");
                        if (message != null) {
                            message.userName = nicknameStr;
                        }
                    }
                    // -1 means no icon was picked, so the stored icon index is used and the
                    // preference write below stays valid.
                    if (activity.pendingIconIndex == -1) {
                        activity.pendingIconIndex = UserSettings.getUserIcon();
                    }
                    // The icon is written only when the activity's modified flag is set; a name
                    // change alone never rewrites it.
                    if (activity.modified) {
                        changed = true;
                        new PreferenceStore(AppContext.context).putInt(activity.pendingIconIndex, "USER_ICON");
                        int iconIndex = activity.pendingIconIndex;
                        // icon 9 is the user's own picture, stored as avatar.png
                        if (iconIndex == 9) {
                            Bitmap avatar = activity.avatarBitmap;
                            // Width and height are scaled independently to exactly 300, so aspect
                            // ratio is not kept. For example, 600x400 gives scaleX 0.5 and scaleY
                            // 0.75, ending at 300x300, and 200x400 also stretches the width up to
                            // 300.
                            if (avatar.getWidth() > 300 || avatar.getHeight() > 300) {
                                float scaleX = 300.0F / avatar.getWidth();
                                float scaleY = 300.0F / avatar.getHeight();
                                Matrix matrix = new Matrix();
                                matrix.postScale(scaleX, scaleY);
                                avatar = Bitmap.createBitmap(avatar, 0, 0, avatar.getWidth(), avatar.getHeight(), matrix, true);
                            }
                            // The PNG file is written first, and then the avatar is read back for
                            // updateUserIcon.
                            BitmapUtils.saveBitmap(avatar, new File(activity.getFilesDir(), "avatar.png"), Bitmap.CompressFormat.PNG);
                            UserManager.updateUserIcon(activity.pendingIconIndex, AvatarUtils.readAvatarBase64(activity));
                        } else {
                            UserManager.updateUserIcon(iconIndex, null);
                        }
                    }
                    // modified is cleared on every non-blank save, whether or not anything
                    // changed.
                    activity.modified = false;
                    if (changed) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                }
                return;
            default:
                // Captured so that onError can restore this nickname into the input field.
                activity.originalNickname = UserSettings.getUserName();
                WifiManager wifiManager = (WifiManager) AppContext.context.getApplicationContext().getSystemService("wifi");
                Boolean isSupport80211ax = Boolean.FALSE;
                try {
                    // Any exception from the reflective call leaves the value FALSE.
                    isSupport80211ax = (Boolean) ApkStorage.invokeMethod(wifiManager, "isDualBandSupported", null, null);
                } catch (Exception ignored) {
                }
                // The 5 GHz probe runs only when the dual-band probe did not report true.
                if (!isSupport80211ax) {
                    wifiManager = (WifiManager) AppContext.context.getApplicationContext().getSystemService("wifi");
                    isSupport80211ax = Boolean.FALSE;

                    try {
                        isSupport80211ax = (Boolean) ApkStorage.invokeMethod(wifiManager, "is5GHzBandSupported", null, null);
                    } catch (Exception ignored) {
                    }

                    isSupport80211ax.booleanValue();
                }
                return;
        }
    }

    @Override
    public final void onError(Exception ex) {
        ProfileSettingsActivity activity = this.activity;
        int kind = this.kind;
        switch (kind) {
            case 0:
                activity.finish();
                return;
            default:
                // The cursor goes to the end of the restored nickname, or to position 0 when it is
                // null.
                activity.nicknameInput.setText(activity.originalNickname);
                EditText nicknameInput = activity.nicknameInput;
                String originalNickname = activity.originalNickname;
                int selection;
                if (originalNickname != null) {
                    selection = originalNickname.length();
                } else {
                    selection = 0;
                }

                nicknameInput.setSelection(selection);
                // The filter and listener are attached after setText, so the restored text is
                // neither filtered nor reported to the listener.
                activity.nicknameInput.setFilters(new InputFilter[]{activity.pickerState});
                activity.nicknameInput.addTextChangedListener(activity.avatarListener);
                return;
        }
    }
}
