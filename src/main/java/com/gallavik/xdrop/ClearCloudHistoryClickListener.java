package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.settings.BackSettingsActivity;

/**
 * "Clear cloud thumbnails" of the developer settings: deletes the .cloudthumbs folder under the
 * app's storage root on a worker thread.
 */
public final class ClearCloudHistoryClickListener implements View.OnClickListener {
    public final BackSettingsActivity activity;

    public ClearCloudHistoryClickListener(BackSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        view.setEnabled(false);
        TaskExecutor.execute(new BaseTask() {
            @Override
            public void load() {
                DataFile dir = DataFile.createChild(ApkStorage.getRootDir(), ".cloudthumbs");
                if (dir != null && dir.exists()) {
                    FileUtils.deleteRecursively(dir);
                }
            }
        });
    }
}
