/*
 * Shows two tabs in a ViewPager: installed apps at position 0 and the file manager at position 1.
 * Both tabs share one AppManagerState and one action callback. onCreate reads the "portal" extra,
 * fills parallel lists of pages, titles and tab items, and chooses the starting tab from the
 * portal. selectTab is the one place that changes currentTab and starts TabSwitchTask. onDestroy
 * tears down the shared state by unregistering its receiver and clearing its lists and listeners.
 */
package com.gallavik.xdrop.content.app.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.gallavik.xdrop.AppManagerActionCallback;
import com.gallavik.xdrop.AppManagerPageCallback;
import com.gallavik.xdrop.AppManagerState;
import com.gallavik.xdrop.AppStateReceiver;
import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.BaseActivity2;
import com.gallavik.xdrop.BaseTabPage;
import com.gallavik.xdrop.ClearHistoryDialog;
import com.gallavik.xdrop.ConfigCodec;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.content.SlidingTabLayout;
import com.gallavik.xdrop.DeleteConfirmListener;
import com.gallavik.xdrop.DialogButtonStyle;
import com.gallavik.xdrop.FileManagerTab;
import com.gallavik.xdrop.FileManagerTabItem;
import com.gallavik.xdrop.InstalledAppsTab;
import com.gallavik.xdrop.InstalledAppsTabItem;
import com.gallavik.xdrop.ListItemModel;
import com.gallavik.xdrop.LocalBroadcastRegistry;
import com.gallavik.xdrop.PreferenceStore;
import com.gallavik.xdrop.TabPageChangeListener;
import com.gallavik.xdrop.TabPageListener;
import com.gallavik.xdrop.TabPagerAdapter;
import com.gallavik.xdrop.TabSwitchTask;
import com.gallavik.xdrop.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class AppManagerActivity extends BaseActivity2 {

    public AppManagerState state;
    /**
     * -1 means no tab has been chosen yet; selectTab uses this to detect the first selection.
     */
    public int currentTab = -1;
    /**
     * pages, titles and tabItems are filled in the same order, so index i in each list, and
     * ViewPager position i, all refer to the same tab.
     */
    public ArrayList pages = new ArrayList();
    public ArrayList titles = new ArrayList();
    public ViewPager viewPager;
    public List tabItems = new ArrayList();
    public TabPageListener pageListener = new AppManagerPageCallback(this);
    public AppManagerActionCallback actionCallback = new AppManagerActionCallback(this);
    /**
     * Records where the screen was opened from; it decides the starting tab and whether finish
     * cancels a notification.
     */
    public String portal;
    public ListItemModel pendingItem;


    /**
     * Uses the same "portal" extra as start, but returns the intent instead of launching it.
     */
    public static Intent createIntent(Context ctx, String portalName) {
        Intent intent = new Intent(ctx, AppManagerActivity.class);
        intent.putExtra("portal", portalName);
        return intent;
    }

    public static void start(Context ctx, String portalName) {
        Intent intent = new Intent(ctx, AppManagerActivity.class);
        intent.putExtra("portal", portalName);
        ctx.startActivity(intent);
    }

    @Override
    public void closeActivity() {
        finish();
    }


    @Override
    public void finish() {
        // When the screen was opened from the notification, closing it also cancels the
        // "fm_apk_notify" notification.
        if ("app_fm_notify".equals(portal)) {
            AppText.cancelNotification(this, "fm_apk_notify");
        }
        super.finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_activity);
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to "unknown" only when there is an intent; without one, portal stays null
            // and the constant-first equals checks simply return false.
            portal = "unknown";
            if (intent.hasExtra("portal")) {
                portal = intent.getStringExtra("portal");
            }
        }
        state = new AppManagerState(this);
        getTitleBar().setVisibility(View.GONE);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        setToolbarTitle(R.string.tabbar_app_middle_title);

        FileManagerTab fileManagerTab = new FileManagerTab(this, state);
        fileManagerTab.actionCallback = actionCallback;

        InstalledAppsTab installedAppsTab = new InstalledAppsTab(this, state);
        installedAppsTab.actionCallback = actionCallback;

        // Installed apps is added first, so it is tab 0 and the file manager is tab 1, which the
        // portal check below relies on.
        pages.add(installedAppsTab);
        titles.add(installedAppsTab.getTitle());
        tabItems.add(new InstalledAppsTabItem(installedAppsTab));

        pages.add(fileManagerTab);
        titles.add(fileManagerTab.getTitle());
        tabItems.add(new FileManagerTabItem(fileManagerTab));


        // Existing listeners are cleared first so that only one TabPageChangeListener reports page
        // changes.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new TabPageChangeListener(this));
        // The offscreen limit equals the page count, so both pages stay alive while the user
        // swipes between them.
        viewPager.setOffscreenPageLimit(pages.size());
        viewPager.setAdapter(new TabPagerAdapter(titles, tabItems));

        ((SlidingTabLayout) findViewById(R.id.tab_layout)).setViewPager(viewPager);

        // Portals from the file manager open the file tab.
        if ("app_fm_notify".equals(portal) || "app_fm_exit_app".equals(portal) || "app_fm_analyze_apk".equals(portal)) {
            selectTab(1);
        } else {
            selectTab(0);
        }
    }


    @Override
    public void onDestroy() {
        AppManagerState state = this.state;
        AppStateReceiver receiver = state.receiver;
        if (receiver != null) {
            // The receiver is unregistered through its owner's context before that context is set
            // to null below.
            LocalBroadcastRegistry.getInstance(AppManagerState.contextOf(receiver.owner)).unregisterReceiver(receiver);
            state.receiver = null;
        }
        state.entries.clear();
        state.selectedEntries.clear();
        state.entryListener = null;
        state.selectionListener = null;
        state.loadListener = null;
        state.deleteListener = null;
        // Nulling the context and listeners drops the state's references to this destroyed
        // activity.
        state.context = null;
        this.state = null;
        super.onDestroy();
    }


    /**
     * A null item is ignored, and no dialog is shown once the activity is finishing.
     */
    public final void confirmDelete(ListItemModel item) {
        if (item == null) {
            return;
        }
        if (!isFinishing()) {
            Bundle bundle = new Bundle();
            bundle.putString("msg", getString(R.string.delete_confirm));
            bundle.putString("btn1", getString(R.string.button_delete));
            ClearHistoryDialog dialog = new ClearHistoryDialog(this);
            dialog.clickListener = new DeleteConfirmListener(this, dialog);
            dialog.setArguments(bundle);
            // The two-button style shows the delete button ("btn1") next to a second button.
            dialog.buttonStyle = DialogButtonStyle.TWOBUTTON;
            dialog.showDialog(getSupportFragmentManager(), "deleteItem");
        }
    }


    /**
     * Selecting the current tab again does nothing, so onSelected and TabSwitchTask run only when
     * the tab actually changes.
     */
    public void selectTab(int position) {
        if (position == currentTab) {
            return;
        }
        BaseTabPage page = (BaseTabPage) pages.get(position);
        page.onSelected(this);
        if (page instanceof FileManagerTab) {
            // Each time the file tab is entered, the current time is saved under
            // KEY_LAST_ENTER_APP_ACTIVITY in the "Settings" store.
            new PreferenceStore(ConfigCodec.getContext(), "Settings").putLong("KEY_LAST_ENTER_APP_ACTIVITY", System.currentTimeMillis());
        }
        boolean isFirst = false;
        // Only the first call sees -1. For example, onCreate calling selectTab(1) gives isFirst
        // true and then sets currentTab to 1.
        if (currentTab < 0) {
            isFirst = true;
        }
        currentTab = position;
        viewPager.setCurrentItem(currentTab);
        ThreadUtils.execute(new TabSwitchTask(this, isFirst));
    }
}
