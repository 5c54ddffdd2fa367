/*
 * Click handler for one preset avatar in the profile settings screen. It stores its index as the
 * activity's pending icon and shows the matching preset drawable. It then marks the screen
 * modified and enables the right-hand text button.
 */
package com.gallavik.xdrop;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.gallavik.xdrop.profile.ProfileSettingsActivity;

public final class AvatarSelectListener implements View.OnClickListener {
    public final ProfileSettingsActivity activity;
    public final int index;

    public AvatarSelectListener(ProfileSettingsActivity profileSettingsActivity, int n) {
        this.activity = profileSettingsActivity;
        this.index = n;
    }

    @Override
    public final void onClick(View view) {
        ProfileSettingsActivity activity = this.activity;
        int n = activity.pendingIconIndex = this.index;
        ImageView avatarView = activity.avatarView;
        Drawable drawable = AvatarImageLoader.loadPresetIcon(activity, n);
        // If setting the drawable throws, even OutOfMemoryError, the avatar is cleared instead.
        // The index stays recorded and the screen is still marked modified.
        try {
            avatarView.setImageDrawable(drawable);
        }
        catch (OutOfMemoryError error) {
            avatarView.setImageDrawable(null);
        }
        catch (Throwable throwable) {
            avatarView.setImageDrawable(null);
        }
        activity.modified = true;
        activity.rightTextButton.setEnabled(true);
    }
}
