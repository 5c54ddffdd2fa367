package com.gallavik.xdrop;

import android.content.Intent;
import android.view.View;

import com.gallavik.xdrop.invite.InviteHotspotActivity;
import com.gallavik.xdrop.invite.InviteMainActivity;

/**
 * The three entries of the invite screen, told apart by index: 0 opens the hotspot invite page,
 * 1 exports the app's own APK and shares it (Bluetooth), 2 opens the share sheet with a text
 * message that points to the app.
 */
public final class ClickHandler2 implements View.OnClickListener {
    public final InviteMainActivity activity;
    public final int index;

    public ClickHandler2(InviteMainActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        InviteMainActivity activity = this.activity;
        if (DateUtils.isGone(activity)) {
            return;
        }
        switch (index) {
            case 0:
                activity.startActivity(new Intent(activity, InviteHotspotActivity.class));
                break;
            case 1:
                // ErrorReporter kind 14 posts the ExportTask when the device has Bluetooth.
                new ErrorReporter(14, this).onAction();
                break;
            default: {
                String name = activity.getString(R.string.app_name);
                String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
                GroupFactory.showShareDialog(activity, name + " " + url, name);
                break;
            }
        }
    }
}
