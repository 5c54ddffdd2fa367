/*
 * Runs one of two jobs, chosen by the constructor. The Activity-only constructor sets mode 1. That
 * mode copies the app's own installed package file into ApkStorage's root as a label-named .apk
 * and then opens a share for it. The BrowseViewActivity constructor sets mode 0. That mode
 * resolves a file container for a stored path and queues a TransResultTask for it. The data and
 * target fields hold different types in each mode: a path String and a ContentType in mode 0, and
 * source and destination DataFiles in mode 1.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.content.browse.BrowseViewActivity;

public final class ExportTask extends BaseTask2 {
    public final int mode;
    public final Activity activity;
    public Object data;
    public Object target;

    public ExportTask(Activity activity) {
        super();
        mode = 1;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        Object owner = this.activity;
        switch (mode) {
            case 0:
                BrowseViewActivity browseViewActivity = (BrowseViewActivity) owner;
                try {
                    // In this mode data holds the path and target the ContentType; the resolved
                    // container and the type are handed to a TransResultTask through
                    // TaskExecutor.executeSerial.
                    ItemContainer itemContainer = browseViewActivity.config.getContainer(ContentType.FILE, (String) data);
                    ContentType contentType = (ContentType) this.target;
                    int initialState = BaseLoadView.INITIAL_STATE;
                    TaskExecutor.executeSerial(new TransResultTask(browseViewActivity, itemContainer, contentType));
                    return;
                } catch (ContentException ignored) {
                    // A path that cannot be resolved clears the activity's secondaryEntry and
                    // queues nothing.
                    browseViewActivity.secondaryEntry = null;
                    return;
                }
            default:
                ApplicationInfo applicationInfo = ((Activity) owner).getApplicationInfo();
                // The source is the package file the app runs from; the copy is named after the
                // app's visible label, for example a label of Notes gives Notes.apk.
                data = DataFile.fromPathOrUri(applicationInfo.sourceDir);
                CharSequence applicationLabel = ((Activity) owner).getApplicationContext().getPackageManager().getApplicationLabel(applicationInfo);
                this.target = DataFile.createChild(ApkStorage.getRootDir(), applicationLabel + ".apk");
                // The root directory is created before the copy so the destination's parent
                // exists.
                ApkStorage.getRootDir().mkdirs();
                // A .apk.tmp sibling of the target is passed to copyFile together with the final
                // target.
                FileUtils.copyFile((DataFile) data, DataFile.createChild(ApkStorage.getRootDir(), applicationLabel + ".apk.tmp"), (DataFile) this.target);
                boolean exported = false;
                DataFile dataFile = (DataFile) this.target;
                if (dataFile != null && dataFile.exists()) {
                    exported = true;
                }
                // If the copied file is absent, the installed package file itself is shared
                // instead.
                if (!exported) {
                    this.target = DataFile.fromPathOrUri(AppContext.context.getApplicationInfo().sourceDir);
                }
                FileUtils.shareFile((Activity) owner, (DataFile) this.target);
                return;
        }
    }

    public ExportTask(BrowseViewActivity browseViewActivity, String target, ContentType contentType) {
        super();
        this.mode = 0;
        this.activity = browseViewActivity;
        this.data = target;
        this.target = contentType;
    }
}
