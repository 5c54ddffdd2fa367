package com.gallavik.xdrop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

/**
 * Per-screen helper for a hotspot that the phone will not start: UiTask 9 shows the "hotspot
 * patch" help dialog in this activity (kept in dialog); its "set" button opens the system's
 * hotspot settings and closes the screen (closeActivity), its "quit" button closes the screen.
 */
public final class HotspotController {
    public final FragmentActivity activity;
    public ConfirmDialogFragment dialog;

    public HotspotController(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Opens the system's tethering/hotspot settings and finishes the screen. */
    public static void closeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.TetherSettings");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            try {
                activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            } catch (ActivityNotFoundException | SecurityException ignored) {
            }
        }
        activity.finish();
    }
}
