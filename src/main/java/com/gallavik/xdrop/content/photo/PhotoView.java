/*
 * Shows the local photo tab as two switchable lists: one for the camera and one for albums. The
 * real layout sits in a ViewStub and is inflated once, in startLoad, which creates both adapters.
 * loadContent registers a local broadcast receiver for media and photo change actions, shares the
 * page config with both adapters and queues a ContentUpdateTask. prepareLoad undoes the
 * registration. The sort popup's two entries map to tabs 0 and 1 through onEvent, which also
 * updates the empty-state panel.
 */
package com.gallavik.xdrop.content.photo;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.ContentUpdateTask;
import com.gallavik.xdrop.EventListener;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.LoadCallback;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.MenuHelper;
import com.gallavik.xdrop.MenuItem;
import com.gallavik.xdrop.MultiReceiver;
import com.gallavik.xdrop.PinnedExpandAdapter;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TabInfo;
import com.gallavik.xdrop.TabItemInfo;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;

public class PhotoView extends BaseLoadView implements EventListener {
    public AppListAdapter pageConfig;
    public ItemContainer rootContainer;
    public ItemContainer selectedContainer;
    public View progressView;

    public PinnedExpandView cameraView, albumsView;
    public PinnedExpandAdapter cameraAdapter, albumAdapter;
    public List cameraList, albumList;
    public final Context context;
    /**
     * Set on register and cleared on unregister, so loadContent and prepareLoad each act once per
     * cycle.
     */
    public boolean registered = false;
    public int currentTab = 0;
    /**
     * Receives the two local broadcast actions that loadContent registers.
     */
    public final MultiReceiver mediaReceiver = new MultiReceiver(9, this);
    public LinearLayout infoLayout;
    public TextView emptyInfoText;
    /**
     * While true, setInfoView always hides the empty-state panel, whatever the list holds.
     */
    public boolean showEmptyInfo = true;

    @Override
    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The adapters exist only after startLoad, so this guard keeps a configuration change
        // before loading from reaching null adapters. Span counts are recomputed for the new
        // width, then both lists redraw.
        if (loadStarted) {
            albumAdapter.refreshSpanCount();
            albumAdapter.notifyDataSetChanged();
            cameraAdapter.refreshSpanCount();
            cameraAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void prepareLoad(Context appContext) {
        if (!registered) {
            return;
        }
        LocalBroadcastHelper.getInstance(appContext).unregisterReceiver(mediaReceiver);
        registered = false;
    }

    @Override
    public final boolean loadContent(Context appContext, AppListAdapter pageConfig, LoadCallback callbacks) {
        if (registered) {
            return true;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gallavik.xdrop.action.media_state_changed");
        filter.addAction("com.gallavik.xdrop.action.photo_data_changed");
        LocalBroadcastHelper.getInstance(appContext).registerReceiver(mediaReceiver, filter);
        registered = true;
        this.pageConfig = pageConfig;
        albumAdapter.pageConfig = pageConfig;
        cameraAdapter.pageConfig = pageConfig;
        enqueueLoadRequest(new ContentUpdateTask(this, false, callbacks, 1));
        return false;
    }

    public PhotoView(Context context) {
        super(context);
        this.context = context;
        // Only the stub layout is inflated here; the lists are created later in startLoad.
        inflate(context, R.layout.content_photo_view_stub, this);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        View.inflate(context, R.layout.content_photo_view_stub, this);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        inflate(context, R.layout.content_photo_view_stub, this);
    }

    private List getMenuItemList() {
        ArrayList list = new ArrayList();
        // Ids 0 and 1 match the tab numbers that selectTab handles.
        list.add(new MenuItem(0, AppContext.context.getString(R.string.content_menu_item_sort_by_taken_date)));
        list.add(new MenuItem(1, AppContext.context.getString(R.string.content_menu_item_sort_by_album)));
        return list;
    }

    @Override
    public final void onEvent(MenuItem contentOperate) {
        // Switches to the chosen tab, then refreshes the empty-state panel from that tab's list.
        selectTab(contentOperate.id);
        switch (contentOperate.id) {
            case 0:
                setInfoView(cameraList);
                break;
            case 1:
                setInfoView(albumList);
                break;
        }
    }

    public final void showSortMenu(View view, boolean z) {
        MenuHelper.showPopupMenu(view, getMenuItemList(), z, this);
    }

    @Override
    public final boolean allowsAds() {
        return true;
    }

    @Override
    public final boolean startLoad(Context context) {
        // A ViewStub can only be inflated once, so the loadStarted guard stops a second call from
        // inflating again.
        if (loadStarted)
            return false;
        loadStarted = true;
        View localInflate = ((ViewStub) findViewById(R.id.content_photo_view_stub)).inflate();
        cameraView = localInflate.findViewById(R.id.camera_view);
        cameraList = new ArrayList<>();
        // Each adapter gets its own copy of the list, so later changes to cameraList or albumList
        // do not reach it by themselves.
        cameraAdapter = new PinnedExpandAdapter(context, cameraView, new ArrayList(cameraList));
        cameraAdapter.displayMode = 2;
        adFrameLayout = new AdFrameLayout(this.context);
        // The ad frame is added as a header of the camera list only; the album list has none.
        cameraView.getListView().addHeaderView(adFrameLayout);
        cameraView.setAdapter( cameraAdapter);
        albumsView = localInflate.findViewById(R.id.albums_view);
        albumList = new ArrayList<>();
        albumAdapter = new PinnedExpandAdapter(context, albumsView, new ArrayList(albumList));
        albumAdapter.displayMode = 2;
        albumsView.setAdapter( albumAdapter);
        // Albums start GONE, but the selectTab(0) call below changes them to INVISIBLE.
        albumsView.setVisibility(View.GONE);
        infoLayout = localInflate.findViewById(R.id.photo_info);
        emptyInfoText = localInflate.findViewById(R.id.info_text);
        AppUtils.setImageResourceSafe((ImageView) findViewById(R.id.info_icon), R.drawable.content_files_empty_icon);
        progressView = localInflate.findViewById(R.id.photo_progress);
        selectTab(0);
        return true;
    }

    @Override
    public String getAdPlacement() {
        return "banner2";
    }

    public TabInfo getTabInfo() {
        return new TabItemInfo(8);
    }

    // 0 shows the camera list, 1 the albums list
    public final void selectTab(int tab) {
        currentTab = tab;
        switch (tab) {
            case 0:
                // The hidden list becomes INVISIBLE rather than GONE, so it keeps its layout while
                // the other list is shown.
                albumsView.setVisibility(View.INVISIBLE);
                cameraView.setVisibility(View.VISIBLE);
                setExpandList(cameraView, cameraAdapter, 1);
                break;
            case 1:
                cameraView.setVisibility(View.INVISIBLE);
                albumsView.setVisibility(View.VISIBLE);
                setExpandList(albumsView, albumAdapter, 1);
                break;
        }
    }

    private void setInfoView(List list) {
        boolean show = true;
        // The panel shows only when showEmptyInfo is false and the list is empty. For example, an
        // empty list with storage mounted shows the no-local-photo text, while a non-empty list
        // hides the panel.
        if (showEmptyInfo || !list.isEmpty()) {
            show = false;
        }
        if (show) {
            infoLayout.setVisibility(View.VISIBLE);
            emptyInfoText.setText(AppUtils.isExternalStorageMounted()
                    ? R.string.common_content_no_local_photo_info
                    : R.string.common_content_sdcard_unavailable);
        } else {
            infoLayout.setVisibility(View.GONE);
        }
    }
}
