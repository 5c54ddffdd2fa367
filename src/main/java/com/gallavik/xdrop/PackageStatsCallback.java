/*
 * Receives package size results from the system and stores them on the pending AppInfo found by
 * package name, holding the owner's pendingSizeRequests lock, then schedules a UiActionTask;
 * results with no pending entry are dropped.
 */
package com.gallavik.xdrop;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

public final class PackageStatsCallback extends IPackageStatsObserver.Stub {

    public final AppSizeManager owner;

    public PackageStatsCallback(AppSizeManager o) {
        this.owner = o;
    }

    @Override
    public final void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
        synchronized (this.owner.pendingSizeRequests) {
            AppInfo contentItem = (AppInfo) this.owner.pendingSizeRequests.get(pStats.packageName);
            if (contentItem != null) {
                // Success stores data plus code size, e.g. 4096 + 8192 = 12288; failure stores 0.
                contentItem.put((succeeded ? pStats.dataSize + pStats.codeSize : 0L), "analyze_internal_size");
                DelayedTaskUtils.execute(new UiActionTask(this, pStats, 0));
            }
        }
    }
}
