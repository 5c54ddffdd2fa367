/*
 * Task whose mode is fixed by the constructor used: 0 loads APK groups for an AppView, 1 checks
 * the storage location for MainActivity, and 2 reads an agreement preference for SplashActivity.
 * runTask computes a result into apkGroups or flag, and onFinished then applies that result to the
 * target. So onFinished depends on runTask having run first, and flag serves as both the caller's
 * input and the computed outcome.
 */
package com.gallavik.xdrop;

import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.gallavik.xdrop.content.app.AppView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * @see SplashActivity
 * @see MainActivity
 */
public final class LoadAppsTask extends BaseTask {

    public final KeyEvent.Callback target;
    /**
     * The caller supplies this in mode 0, and it starts true in mode 1. runTask overwrites it in
     * modes 1 and 2.
     */
    public boolean flag;
    // 0: AppView, 1: MainActivity, 2: SplashActivity
    public final int mode;
    /** Mode 0: the APK groups read in the background. */
    public ArrayList apkGroups = new ArrayList();

    public LoadAppsTask(MainActivity target) {
        this.mode = 1;
        this.target = target;
        this.flag = true;
    }

    public LoadAppsTask(AppView target, boolean flag) {
        this.mode = 0;
        this.target = target;
        this.flag = flag;
    }

    public LoadAppsTask(SplashActivity target) {
        this.mode = 2;
        this.target = target;
    }

    @Override
    public final void onFinished(Exception previousError) {
        KeyEvent.Callback target = this.target;
        switch(this.mode) {
            case 0: {
                AppView appView = (AppView)target;
                List apps = this.apkGroups;
                appView.apkItems = apps;
                appView.selectHelper.addItems(AppGroups.itemsOf(apps));
                appView.apkAdapter.setData(apps);
                // Clears the loading state that runTask set at its start; selectTab shows the
                // empty hint (no APKs, or the storage is missing) when there is nothing.
                appView.apksLoading = Boolean.FALSE;
                if (appView.currentTab == 1) {
                    appView.selectTab(1);
                }
                // The same false flag was passed to apkGroups; in that case a non-empty result
                // scrolls the list back to the top.
                if(!this.flag && !apps.isEmpty()) {
                    appView.apkListView.moveTo(0, false);
                }
                break;
            }
            case 1: {
                // flag is still true only when a content-scheme tree URI exists and cannot be
                // written. The auth dialog then opens only if the activity is active.
                if(this.flag) {
                    MainActivity activity = (MainActivity)target;
                    if(activity.isActive) {
                        MainActivity.showAuthDialog(activity);
                    }
                }
                break;
            }
            default: {
                SplashActivity activity = (SplashActivity)target;
                if(!this.flag) {
                    ((ViewStub) activity.findViewById(R.id.welcome_stub)).inflate();
                    View startButton = (Button) activity.findViewById(R.id.start_btn);
                    startButton.setVisibility(View.VISIBLE);
                    startButton.setOnClickListener(new ActionClickListener(6, activity));
                } else {
                    // While the activity is paused, any pending message 4096 is removed before a
                    // new one is posted, so at most one is queued.
                    if(!activity.isPaused) {
                        activity.startMain(300L);
                    } else {
                        activity.handler.removeMessages(4096);
                        activity.handler.sendEmptyMessageDelayed(4096, 300L);
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void runTask() {
        Boolean flag = null;
        switch(this.mode) {
            case 0: {
                AppView appView = (AppView)this.target;
                appView.apksLoading = Boolean.TRUE;
                try {
                    this.apkGroups = AppGroups.apkGroups(appView.context, appView.categoryAdapter, this.flag);
                } catch(ContentException ex) {
                    this.apkGroups = new ArrayList();
                }
                break;
            }
            case 1: {
                StorageInfo v = PathUtils.getStorageInfo(AppContext.context);
                // A null StorageInfo skips the mounted check and goes straight to the URI checks.
                if(v != null && !v.state.equalsIgnoreCase("mounted")) {
                    MainActivity.resetStorageSettings((MainActivity)this.target);
                    this.flag = false;
                } else {
                    String tree = PreferenceStore.getString("storage_path_setting");
                    String result = PreferenceStore.getString("AUTH_EXTRA_SDCARD_URI");
                    // The storage_path_setting value wins, and AUTH_EXTRA_SDCARD_URI is the
                    // fallback when it is empty.
                    if(TextUtils.isEmpty(tree)) {
                        tree = result;
                    }
                    // An empty value, a file-scheme path or a writable tree all clear flag.
                    if(TextUtils.isEmpty(tree) || !"content".equals(Uri.parse(tree).getScheme())) {
                        this.flag = false;
                    } else if(BaseTask3.fromUri(AppContext.context, Uri.parse(tree)).canWrite()) {
                        this.flag = false;
                    }
                }
                break;
            }
            default: {
                // A missing preference reads as false, which later sends onFinished to the
                // welcome-stub path.
                this.flag = new PreferenceEditor(AppContext.context).getBoolean("KEY_SHOW_AGREEMENT", false);
                break;
            }
        }
    }
}
