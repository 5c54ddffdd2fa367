package com.gallavik.xdrop;

import android.content.Intent;
import android.view.View;

import com.gallavik.xdrop.settings.LanguageListActivity;
import com.gallavik.xdrop.settings.SettingsActivity;
import com.gallavik.xdrop.settings.StorageSetDialogFragment;

/**
 * A settings row with an arrow. action: 0 storage location (the row becomes the screen's
 * storageItem), 1 cache cleaning (cacheItem; its message shows the cache size), 2 language.
 */
public final class ActionItem extends SettingItem {
    public final SettingsActivity activity;
    public final int action;
    /** Stored value the row stands for (the language row's code). */
    public String value;

    public ActionItem(int category, String title, String message, SettingsActivity activity, int action) {
        super(100 + action, category, title, message, false, false, null);
        this.activity = activity;
        this.action = action;
        if (action == 0) {
            activity.storageItem = this;
        } else if (action == 1) {
            activity.cacheItem = this;
        }
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0: {
                StorageSetDialogFragment dialog = new StorageSetDialogFragment(activity);
                dialog.show(activity.getSupportFragmentManager(), "storage_set");
                break;
            }
            case 1:
                activity.confirmCleanCaches(view);
                break;
            default:
                activity.startActivity(new Intent(activity, LanguageListActivity.class));
                break;
        }
    }
}
