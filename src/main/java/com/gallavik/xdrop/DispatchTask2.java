/*
 * Runs one of four jobs picked by mode, casting host to the type that job needs and reading
 * payload as its input. Mode 0 passes the contents of a section's enabled children to a fragment,
 * mode 1 hands an item's file to FileUtils.installApk (copying apps to an .apk first), and mode 2
 * runs a job described by intent extras on a chosen handler, then counts down the service's
 * starts. Any other mode builds a TransSummaryInfo from the transfer screen, updates stored
 * totals, queues follow-up tasks and closes the activity.
 */
package com.gallavik.xdrop;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Intent;

import com.gallavik.xdrop.app.MainService;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.session.fragment.BaseTransFragment;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DispatchTask2 extends BaseTask2 {
    /**
     * Chooses the branch in execute: 0, 1 and 2 have their own cases, and every other value, such
     * as the 3 set by the TransActivity constructor, runs the summary branch.
     */
    public final int mode;
    /**
     * Cast per mode to BaseTransFragment, Activity, MainService or TransActivity, so it must match
     * the mode or execute throws ClassCastException.
     */
    public final ComponentCallbacks host;
    /**
     * Not final because the summary branch overwrites it with the TransSummaryInfo it builds.
     */
    public Object payload;

    /**
     * The caller must pair host and param with the types the chosen mode casts them to.
     */
    public DispatchTask2(ComponentCallbacks host, Object param, int mode) {
        this.mode = mode;
        this.host = host;
        this.payload = param;
    }

    public DispatchTask2(FileItem item, Activity activity) {
        this.mode = 1;
        this.payload = item;
        this.host = activity;
    }

    /**
     * Leaves payload null; the summary branch does not read it before assigning the summary.
     */
    public DispatchTask2(TransActivity activity) {
        this.mode = 3;
        this.host = activity;
    }

    @Override
    public final void execute() {
        ComponentCallbacks context = this.host;

        switch (this.mode) {
            case 0: {
                // Collects the files of enabled children and hands them to the fragment
                SectionItem section = (SectionItem) this.payload;
                ArrayList files = new ArrayList<>();

                // Only ChildItem entries count, so other entries in the section map are skipped.
                Collection<BaseException> entries = (Collection<BaseException>) section.items.values();
                for (BaseException item : entries) {
                    if (!(item instanceof ChildItem)) continue;
                    ChildItem child = (ChildItem) item;
                    if (child.isDisabled()) continue;

                    files.add(child.transfer.getContent());
                }
                // The fragment hears nothing when no enabled child exists or the section state is
                // not 1.
                if (!files.isEmpty() && section.state == 1) {
                    BaseTransFragment fragment = (BaseTransFragment) context;
                    fragment.notifySelection(section.sectionId, files);
                }
                break;
            }
            case 1: {
                // Apps are copied to an .apk file first, other items are sent as they are (Bluetooth)
                FileItem fileItem = (FileItem) this.payload;
                Activity activity = (Activity) context;
                if (fileItem.category == ContentType.APP) {
                    // The app package is placed under the APK directory through a temporary name
                    // before the final file is sent.
                    DataFile source = DataFile.fromPathOrUri(fileItem.path);

                    DataFile dest = DataFile.createChild(ApkStorage.getDirectory(), fileItem.name + ".apk");
                    DataFile temp = DataFile.createChild(ApkStorage.getDirectory(), fileItem.name + ".apk" + ".tmp");
                    FileUtils.copyFile(source, temp, dest);

                    // The copy in the APK directory is passed on, not the source path.
                    FileUtils.installApk(activity, dest);
                } else {
                    DataFile source = DataFile.fromPathOrUri(fileItem.path);
                    FileUtils.installApk(activity, source);
                }
                break;
            }
            case 2: {
                Intent intent = (Intent) this.payload;
                MainService service = (MainService) context;
                try {
                    // Without a JobType extra no handler runs, but the finally block still counts
                    // this start down.
                    if (intent.hasExtra("JobType")) {
                        String taskType = intent.getStringExtra("JobType");
                        int rawMode = ModeUtils.parseJobType(taskType);

                        String extra = null;
                        if (intent.hasExtra("JobData")) extra = intent.getStringExtra("JobData");

                        int resolvedMode = ModeUtils.resolveMode(rawMode);
                        ThreadService handler = null;
                        // Resolved mode 0 uses a TaskDispatcher built with 18, mode 1 the shared
                        // executor, and mode 2 a TaskDispatcher built with 10.
                        switch (resolvedMode) {
                            case 0:
                                handler = new TaskDispatcher(18);
                                break;
                            case 1:
                                handler = SharedExecutor.EXECUTOR;
                                break;
                            case 2:
                                handler = new TaskDispatcher(10);
                                break;
                        }
                        handler.handle(service, intent, extra);
                    }
                } finally {
                    // Stop the service once the last pending job is done
                    if (service.startCount.decrementAndGet() <= 0) {
                        service.stopSelf();
                        // The session's registry entry is dropped only together with stopping the
                        // service.
                        ConcurrentRegistry2.registry.remove(service.sessionId);
                    }
                }
                break;
            }
            default: {
                // Builds the transfer summary, stores statistics and leaves the transfer screen
                TransActivity activity = (TransActivity) context;
                TransFragment fragment = activity.transFragment;

                TaskDispatcher2 manager = fragment.adapter.items;
                CopyOnWriteArrayList<BaseException> groups = manager.allItems;
                // Categories keep first-seen order without repeats; sections of image, video,
                // image give [image, video].
                ArrayList<ContentType> categories = new ArrayList<>();
                for (BaseException group : groups) {
                    if (!(group instanceof SectionItem)) continue;
                    SectionItem sectionItem = (SectionItem) group;
                    if (!(categories.contains(sectionItem.item.category))) categories.add(sectionItem.item.category);
                }

                boolean isFinished = fragment.adapter.items.isFinished();

                TaskDispatcher2 manager2 = fragment.adapter.items;
                CopyOnWriteArrayList<BaseException> groups2 = manager2.allItems;
                int totalFiles = 0;
                for (BaseException group : groups2) {
                    if (!(group instanceof SectionItem)) continue;
                    SectionItem sectionItem = (SectionItem) group;
                    // Sums each section's count, not the number of entries in the list.
                    totalFiles += sectionItem.count;
                }

                // Used as the error count; only zero lets the success counter grow.
                int count = fragment.adapter.items.getStatus();

                TransSummarizer timer = fragment.viewState.summarizer;
                long elapsed = timer.elapsed();

                TransSummaryInfo info = new TransSummaryInfo();
                info.names = categories;
                // The session's transfers, and the received APKs among them for the install tip.
                info.transInfos = new ArrayList<>(manager.fileList);
                for (TransferItem t : manager.fileList) {
                    String apk = t.getPath();
                    if (t.direction == TransferDirection.RECEIVE && t.state == ItemState.COMPLETED
                            && apk != null && apk.toLowerCase(java.util.Locale.US).endsWith(".apk")) {
                        info.uninstalledApks.add(apk);
                    }
                }
                info.isCompleted = isFinished;
                info.completedCount = totalFiles;
                info.transDuration = elapsed;
                info.errorCount = count;

                info.completedSize = 0L;
                info.transHighestSpeed = 0L;
                info.transAveSpeed = 0L;

                info.completedSize = timer.total();
                CopyOnWriteArrayList<Long> samples = timer.samples;
                long peak = 0L;
                // Starts at zero, so negative samples never win; samples 300, 1200, 800 give a
                // peak of 1200.
                for (long sample : samples) {
                    if (sample > peak) peak = sample;
                }
                // Falls back to zero when there is no positive sample, including an
                // empty list.
                info.transHighestSpeed = peak == 0L ? 0L : peak;

                // The zero check avoids dividing by zero; e.g. 10000 bytes over 5000 ms elapsed
                // gives 10000 * 1000 / 5000 = 2000.
                long calc = elapsed == 0L ? 0L : (info.completedSize * 1000L / elapsed);
                info.transAveSpeed = calc;
                info.mode = timer.mode;

                CopyOnWriteArrayList extras = timer.extras;
                // Extras are attached only when the summarizer has a non-empty list, otherwise
                // info keeps its own value.
                if (extras != null && !extras.isEmpty()) info.extras = extras;

                PreferenceEditor pref = new PreferenceEditor(AppContext.context);
                long current = pref.getLong("KEY_ALL_TRANS_TIME");
                // Adds this session's total to the stored running total; a stored 5000 plus 2000
                // now saves "7000".
                long total = timer.total() + current;

                PreferenceEditor pref2 = new PreferenceEditor(AppContext.context);
                pref2.putString("KEY_ALL_TRANS_TIME", Long.toString(total));
                // A session counts as a success only if it finished, moved at least one file and
                // had a zero error count.
                if (isFinished && totalFiles > 0 && count == 0) {
                    int value = 1 + new PreferenceEditor(AppContext.context).getInt("KEY_TRANS_SUCCESS_COUNT", 0);
                    new PreferenceEditor(AppContext.context).putInt(value, "KEY_TRANS_SUCCESS_COUNT");
                }

                // Later steps read the summary back through payload.
                this.payload = info;
                if (info.completedCount > 0) {
                    // With files completed, the history flag is set, the unread tip count becomes
                    // the completed count, and the summary is published for HtmlUtils.
                    PreferenceStore.setBoolean("id_history", true);
                    PreferenceStore.setInt(((TransSummaryInfo) this.payload).completedCount, "KEY_TRANS_TIP_UNREAD_COUNT");
                    HtmlUtils.lastTransferInfo = (TransSummaryInfo) this.payload;
                }

                TransSummaryInfo finalInfo = (TransSummaryInfo) this.payload;
                // Submitted only when both the duration and completed count are nonzero.
                if (finalInfo != null && finalInfo.transDuration != 0L && finalInfo.completedCount != 0) {
                    WifiEventTask task = new WifiEventTask(finalInfo, activity, 7, false);
                    DelayedTaskUtils.submitToFixedPool(task);
                }

                TransSummaryInfo globalInfo = (TransSummaryInfo) this.payload;
                CopyOnWriteArrayList trace = globalInfo.extras;
                if (trace != null && !trace.isEmpty()) {
                    // A MaintenanceTask gets the trace only when there is something in it.
                    DelayedTaskUtils.postRunnableWithPool(new MaintenanceTask(2, trace));
                }

                // Both paths return to MainActivity tagged fm_trans_result and differ only in the
                // entry animation; with no completed files the activity just finishes.
                if (((TransSummaryInfo) this.payload).completedCount > 0) {
                    if (activity.isExternalSend()) {
                        Intent intent2 = new Intent(activity, MainActivity.class);
                        intent2.putExtra("PortalFrom", "fm_trans_result");
                        intent2.addFlags(335544320);
                        activity.startActivity(intent2);
                        activity.finish();
                        // Called after finish so the chosen animation applies to this close.
                        activity.overridePendingTransition(R.anim.common_dialog_stable, R.anim.summary_alpha_out);
                    } else {
                        Intent intent2 = new Intent(activity, MainActivity.class);
                        intent2.putExtra("PortalFrom", "fm_trans_result");
                        intent2.addFlags(335544320);
                        activity.startActivity(intent2);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.summary_alpha_in, R.anim.summary_alpha_out);
                    }
                } else {
                    activity.finish();
                }
                break;
            }
        }
    }
}
