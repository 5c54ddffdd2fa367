/*
 * Dispatches broadcasts to one of many targets, picked by an integer kind fixed at construction.
 * The kind decides both the type that target is cast to and the actions it reacts to. Most cases
 * check the intent action and then queue a reload on a content view, post a task to TaskExecutor,
 * or finish an activity, so onReceive itself does little work.
 */
package com.gallavik.xdrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.content.app.AppView;
import com.gallavik.xdrop.content.category.CategoryFileView;
import com.gallavik.xdrop.content.category.CategoryView;
import com.gallavik.xdrop.content.file.FileView;
import com.gallavik.xdrop.content.music.MusicView;
import com.gallavik.xdrop.content.photo.PhotoView;
import com.gallavik.xdrop.content.video.VideoView;
import com.gallavik.xdrop.trans.OuterTransActivity;

public final class MultiReceiver extends BroadcastReceiver {

    public final int kind;
    /**
     * Its runtime type must match the kind: for example, kind 6 expects a MusicView and kind 5 a
     * NetworkStateMonitor.
     */
    public final Object target;

    public MultiReceiver(int kind,Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onReceive(Context context, final Intent intent) {
        switch (kind) {
            case 6:
                final String action2 = intent.getAction();
                if (TextUtils.equals(action2, "com.gallavik.xdrop.action.music_data_changed") || TextUtils.equals(action2, "com.gallavik.xdrop.action.media_state_changed")) {
                    final MusicView musicView = (MusicView)target;
                    musicView.submitLoad(new MusicLoadTask(musicView, true, null));
                }
                break;
            case 1:
                final String action3 = intent.getAction();
                final AppView target2 = (AppView)target;
                if (TextUtils.equals(action3, "com.gallavik.xdrop.action.package_state_changed")) {
                    target2.submitLoad(new LoadTask(target2, true, null));
                } else if (target2.apkLoadRequested && TextUtils.equals("com.gallavik.xdrop.action.media_state_changed", action3)) {
                    target2.submitLoad(new LoadAppsTask(target2, true));
                }
                break;
            case 2:
                // The intent is handed to a posted WifiEventTask with code 0; kinds 12, 13 and any
                // unlisted kind do the same with codes 8, 11 and 12.
                TaskExecutor.postRunnable(new WifiEventTask(this, intent, 0));
                break;
            case 3:
                // Any other action is ignored, so only the exit broadcast closes the target
                // activity.
                if ("com.gallavik.xdrop.action.EXIT_SELF".equals(intent.getAction())) {
                    ((android.app.Activity) target).finish();
                }
                break;
            case 4:
                if (TextUtils.equals("com.gallavik.xdrop.action.media_state_changed", intent.getAction())) {
                    final CategoryFileView target3 = (CategoryFileView)target;
                    final CategoryView categoryView = target3.categoryView;
                    // The category refresh is skipped until the category view has an adapter.
                    if (categoryView != null && categoryView.adapter != null) {
                        TaskExecutor.postWithPoolNow(new CategoryRefreshTask(categoryView, context, 1));
                    }
                    final FileView fileView = target3.fileView;
                    if (fileView != null) {
                        // The file list is emptied before refreshToUI is called with null and 0.
                        fileView.items.clear();
                        target3.fileView.refreshToUI(null, 0, null);
                    }
                }
                break;
            case 0:
                // Any exception from scheduleAnalysis is caught and dropped, and every path leaves
                // the switch.
                try {
                    if (TextUtils.equals("com.gallavik.xdrop.action.package_state_changed", intent.getAction())) {
                        ((AppSizeManager)target).scheduleAnalysis(true, true);
                        break;
                    }
                    break;
                } catch (Exception e) {
                    break;
                }
            case 7:
                try {
                    // Exceptions from handleBroadcast are swallowed, as in kind 0.
                    AppQuery.handleBroadcast((AppQuery)target, context, intent);
                } catch (Exception e) {
                    break;
                }
                break;
            case 10:
                final String action6 = intent.getAction();
                if (TextUtils.equals("com.gallavik.xdrop.action.storage_changed", action6) || TextUtils.equals("com.gallavik.xdrop.action.media_state_changed", action6)) {
                    // Both caches are dropped before the delayed UiTask runs 150 ms later.
                    ApkStorage.cache = null;
                    CacheHelper.instance = null;
                    TaskExecutor.postDelayed(new UiTask(18, this), 150L);
                }
                break;
            // Finishes and removes the task for any broadcast, without checking the action.
            case 8:
                ((OuterTransActivity)target).finishAndRemoveTask();
                break;
            case 11:
                final String action7 = intent.getAction();
                if (TextUtils.equals("com.gallavik.xdrop.action.media_state_changed", action7) || TextUtils.equals("com.gallavik.xdrop.action.video_data_changed", action7)) {
                    final BaseLoadView videoView = (VideoView)target;
                    videoView.submitLoad(new ContentUpdateTask(videoView, true, null, 4));
                }
                break;
            case 5:
                final NetworkStateMonitor target4 = (NetworkStateMonitor)target;
                // The previous state is kept so that only a change is acted on; a repeated
                // connected or disconnected broadcast does nothing.
                final boolean wasConnected = target4.connected;
                target4.connected = NetworkStateMonitor.checkConnected(context);
                if (wasConnected != ((NetworkStateMonitor)target).connected) {
                    // Level 3 is Log.DEBUG, so the message is written only when debug logging is
                    // enabled for the tag.
                    if (Log.isLoggable("ConnectivityMonitor", 3)) {
                        Log.d("ConnectivityMonitor", "connectivity changed, isConnected: " + ((NetworkStateMonitor)target).connected);
                    }
                    final NetworkStateMonitor monitor = (NetworkStateMonitor)target;
                    final ConnectivityCallback callback = monitor.listener;
                    // Only a switch to connected resumes requests, and it does so under the
                    // callback owner's lock; losing the connection is logged but nothing else
                    // happens.
                    if (monitor.connected) {
                        synchronized (callback.owner) {
                            ((RequestTracker)callback.tracker).resumeRequests();
                        }
                    }
                }
                break;
            case 12:
                TaskExecutor.postRunnable(new WifiEventTask(this, intent, 8));
                break;
            case 13:
                TaskExecutor.postRunnable(new WifiEventTask(this, intent, 11));
                break;
            case 9:
                final String action9 = intent.getAction();
                // Photos and videos share ContentUpdateTask; the last argument, 1 here and 4 for
                // videos, is the only difference between them.
                if (TextUtils.equals("com.gallavik.xdrop.action.media_state_changed", action9) || TextUtils.equals("com.gallavik.xdrop.action.photo_data_changed", action9)) {
                    final BaseLoadView photoView = (PhotoView)target;
                    photoView.submitLoad(new ContentUpdateTask(photoView, true, null, 1));
                }
                break;
            default:
                TaskExecutor.postRunnable(new WifiEventTask(this, intent, 12));
        }
    }
}
