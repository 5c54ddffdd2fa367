/*
 * Hosts three history pages (devices, files and sessions) in a swipeable pager with a sliding tab
 * strip and a title that follows the selected page. onCreate builds each page, stores it in
 * pageMap under its key, and appends its view and tab icon in the same order. That order makes
 * index i in pageViews, tabIcons, pageKeys and titleIds refer to the same page. selectPage keeps
 * currentIndex, the title and the pager in step and posts a background task after each change. The
 * portal type from the launching intent is copied to every page.
 */
package com.gallavik.xdrop.history;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.gallavik.xdrop.ActivityTask;
import com.gallavik.xdrop.BasePage;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.ClickRouter;
import com.gallavik.xdrop.DevicePage;
import com.gallavik.xdrop.EnterPageTask;
import com.gallavik.xdrop.HistoryFilesPage;
import com.gallavik.xdrop.OneShotProbe;
import com.gallavik.xdrop.PageChangeListener;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TabItemInfo;
import com.gallavik.xdrop.TabPagerAdapter;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.content.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryMainActivity extends BaseActivity {
    public SlidingTabLayout titleBar;
    public TextView titleText;
    /**
     * Starts at -1 so that selectPage can tell the first selection apart from later ones.
     */
    public int currentIndex = -1;
    public ViewPager viewPager;
    public String portalType;

    /**
     * Reusable tasks built with this activity and the index 0 or 1; onCreate posts
     * deviceTabListener once the pager and tab strip are wired.
     */
    public final EnterPageTask deviceTabListener = new EnterPageTask(this, 0);
    public final EnterPageTask filesTabListener = new EnterPageTask(this, 1);

    public final ArrayList pageViews = new ArrayList();
    public final HashMap pageMap = new HashMap();
    public final ArrayList tabIcons = new ArrayList();

    /**
     * Keys in pager order; selectPage indexes this array and titleIds with the same value, so both
     * must keep the order in which onCreate adds the pages.
     */
    public static final String[] pageKeys = {
            "page_device",
            "page_files",
            "page_history"
    };

    public static final int[] titleIds = {
            R.string.history_device_title,
            R.string.history_files_title,
            R.string.history_session_title
    };

    /**
     * The portal is stored under "PortalType", which onCreate reads back; pageKey is stored under
     * "enter_page".
     */
    public static void start(Context context, String portal, String pageKey) {
        Intent intent = new Intent(context, HistoryMainActivity.class);
        intent.putExtra("PortalType", portal);
        intent.putExtra("enter_page", pageKey);
        context.startActivity(intent);
    }

    public final void selectPage(int pageIndex) {
        // Selecting the page that is already current returns early, so onShow and the background
        // task do not run twice for one page.
        if(pageIndex == this.currentIndex) {
            return;
        }
        this.titleText.setText(titleIds[pageIndex]);
        ((BasePage) pageMap.get(pageKeys[pageIndex])).onShow();
        // Captured before currentIndex is overwritten; it is true only for the first selection,
        // because only then is the index still -1.
        boolean wasNotInitialized = this.currentIndex < 0;
        this.currentIndex = pageIndex;
        // currentIndex is updated before the pager moves, so a call back into selectPage for the
        // same index hits the early return.
        this.viewPager.setCurrentItem(pageIndex);
        TaskExecutor.postWithPoolNow(new ActivityTask(this, wasNotInitialized, 2));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_main);
        this.titleText = findViewById(R.id.title_text);
        findViewById(R.id.return_view).setOnClickListener(new ClickRouter(1, this));
        this.viewPager = findViewById(R.id.viewpager);
        // A limit of 3 is at least the page count, so the pager keeps all three page views alive
        // instead of rebuilding them on swipes.
        this.viewPager.setOffscreenPageLimit(3);
        this.titleBar = findViewById(R.id.titlebar);
        // Clearing first leaves exactly one page listener, even if onCreate runs again on a
        // recreated activity.
        this.viewPager.clearOnPageChangeListeners();
        this.viewPager.addOnPageChangeListener(new PageChangeListener(1, this));

        // A missing intent or a missing extra falls back to "fm_default".
        if(getIntent() == null || !getIntent().hasExtra("PortalType")) {
            this.portalType = "fm_default";
        } else {
            this.portalType = getIntent().getStringExtra("PortalType");
        }

        DevicePage devicePage = new DevicePage(this);
        devicePage.portalType = this.portalType;
        this.pageMap.put("page_device", devicePage);
        this.pageViews.add(devicePage.view);
        this.tabIcons.add(new TabItemInfo(5));

        HistoryFilesPage filesPage = new HistoryFilesPage(this);
        filesPage.loaded = false;
        filesPage.view = View.inflate(this, R.layout.history_file_entry, null);
        filesPage.portalType = this.portalType;
        this.pageMap.put("page_files", filesPage);
        this.pageViews.add(filesPage.view);
        this.tabIcons.add(new TabItemInfo(4));

        OneShotProbe historyPage = new OneShotProbe(this);
        historyPage.view = View.inflate(this, R.layout.history_session_page, null);
        historyPage.portalType = this.portalType;
        this.pageMap.put("page_history", historyPage);
        this.pageViews.add(historyPage.view);
        this.tabIcons.add(new TabItemInfo(6));

        // The adapter receives views and icons in the order added above, which fixes the tab
        // order.
        this.viewPager.setAdapter(new TabPagerAdapter(this.pageViews, this.tabIcons));
        this.titleBar.setViewPager(this.viewPager);
        TaskExecutor.postWithPoolNow(this.deviceTabListener);
    }

    @Override
    public final void onDestroy() {
        for (String str : pageKeys) {
            BasePage page = (BasePage) this.pageMap.get(str);
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A key with no page in the map gives null and is skipped, so onResume still works before
        // onCreate has filled the map.
        if (!this.pageMap.isEmpty()) {
            for (String str : pageKeys) {
                BasePage page = (BasePage) this.pageMap.get(str);
                if (page != null) {
                    page.onRefresh();
                }
            }
        }
    }
}
