/*
 * Video tab that shows local videos in two pinned expandable lists, one sorted by date and one by
 * album, switched through a two-item menu. Constructors only inflate a stub layout; startLoad
 * inflates the real content once, builds both adapters, the ad header and the info views, and
 * shows the date list. loadContent then registers a local broadcast receiver for video-data and
 * media-state changes, stores the session and enqueues a ContentUpdateTask, while prepareLoad
 * unregisters the receiver. Because loadContent writes albumAdapter.session and showTab uses both
 * views, startLoad must have run before either.
 */
package com.gallavik.xdrop.content.video;

import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.EventListener;
import com.gallavik.xdrop.ExpandAdapter2;
import com.gallavik.xdrop.LoadCallback;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.MenuHelper;
import com.gallavik.xdrop.MenuItem;
import com.gallavik.xdrop.MultiReceiver;
import com.gallavik.xdrop.ContentUpdateTask;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TabInfo;
import com.gallavik.xdrop.TabItemInfo;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;

public class VideoView extends BaseLoadView implements EventListener{
	
	public static final int DEFAULT_TAB = 0;
	public int currentTab;
	/**
	 * True while clickHandler is registered with LocalBroadcastHelper; loadContent and prepareLoad
	 * check it, so the receiver is never registered or unregistered twice in a row.
	 */
	public boolean registered;
	
	public LinearLayout infoLayout;
	public TextView infoText;
	public PinnedExpandView videosView;
	public PinnedExpandView albumsView;
	public View loadingView;
	//Videos
	public List videoItems;
	public ExpandAdapter2 videoAdapter;	
	//Albums
	public List albumItems;
	public ExpandAdapter2 albumAdapter;	
	public AppListAdapter session;
	
	public final MultiReceiver clickHandler = new MultiReceiver(11, this);
	
	public VideoView(Context context) {
		super(context);
		currentTab = DEFAULT_TAB;
		registered = false;
		inflate(context, R.layout.content_video_view_stub, this);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		currentTab = DEFAULT_TAB;
		registered = false;
		inflate(context, R.layout.content_video_view_stub, this);
	}

	public VideoView(Context context, AttributeSet attrs, int flag) {
		super(context, attrs, flag);
		currentTab = DEFAULT_TAB;
		registered = false;
		inflate(context, R.layout.content_video_view_stub, this);
	}
	
	private List getMenuItemList() {
		List list = new ArrayList();
		list.add(new MenuItem(0, AppContext.context.getString(
				R.string.content_menu_item_sort_by_date)));
		list.add(new MenuItem(1, AppContext.context.getString(
				R.string.content_menu_item_sort_by_album)));
		return list;
	}
		
	/**
	 * Called with the list of the tab just shown. An empty list reveals the info panel, whose text
	 * depends on whether the SD card is available; any other list hides it.
	 */
	private void setInfoView(List list) {
 		if (list.isEmpty()) {
 			infoLayout.setVisibility(View.VISIBLE);
 			infoText.setText(AppUtils.isSdcardAvailable() ? 
 					R.string.common_content_no_local_video_info
 					: R.string.common_content_sdcard_unavailable);
 		} else {
 			infoLayout.setVisibility(View.GONE);
 		}		
	}
	
	@Override
	public final void prepareLoad(Context context) {
		// Only a receiver registered by loadContent is removed. Clearing the flag lets the next
		// loadContent register again and queue a fresh update task.
		if (!registered) {
			return;
		}
		LocalBroadcastHelper.getInstance(context).
				unregisterReceiver(clickHandler);
		registered = false;
	}

	@Override
	public final boolean loadContent(Context context, AppListAdapter session, LoadCallback callback) {
		// An earlier call already registered the receiver and queued the update task, so true is
		// returned and nothing new is started.
		if (registered) {
			return true;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.gallavik.xdrop.action.video_data_changed");
		intentFilter.addAction("com.gallavik.xdrop.action.media_state_changed");
		LocalBroadcastHelper.
				getInstance(context).registerReceiver(clickHandler,
						intentFilter);
		registered = true;
		//initialize page by starting content update task
		this.session = session;
		albumAdapter.session = session;
		ContentUpdateTask task = new ContentUpdateTask(this, false, callback, 4);
		enqueueLoadRequest(task);
		// False signals that the load is still pending in the queued task, which was handed the
		// callback.
		return false;
	}

	@Override
	public final boolean startLoad(Context context) {
		// A ViewStub can be inflated only once, so later calls return false without touching the
		// views.
		if (loadStarted) {
			return false;
		}
		loadStarted = true;
		ViewStub stub = (ViewStub)findViewById(R.id.content_video_stub);
		View root = stub.inflate();
		// Set videos expandable view
		videosView = (PinnedExpandView) root.findViewById(R.id.items_view);
		videoItems = new ArrayList();
		// The adapter gets its own ArrayList copy, so videoItems and the adapter's list are
		// separate objects; albumItems below is handled the same way.
		videoAdapter = new ExpandAdapter2(context, videosView, new ArrayList(videoItems));
		videoAdapter.displayMode = 2;
		this.adFrameLayout = new AdFrameLayout(ownerContext);
		// The ad frame is a header of the date list only, so it appears only while that list is
		// visible.
		videosView.getListView().addHeaderView(this.adFrameLayout);
		// Set listener to video items
		videosView.setAdapter(videoAdapter);
		// Set albums expandable view
		albumsView = (PinnedExpandView) root.findViewById(R.id.albums_view);
		albumItems = new ArrayList();
		albumAdapter = new ExpandAdapter2(context, albumsView, new ArrayList(albumItems));
		albumAdapter.displayMode = 2;
		albumsView.setAdapter(albumAdapter);
		// Starts GONE; once showTab switches tabs, the hidden list is set INVISIBLE instead, which
		// keeps its place in the layout.
		albumsView.setVisibility(View.GONE);
		// Set info layout and operation 
		infoLayout = (LinearLayout) root.findViewById(R.id.video_info);
		infoText = (TextView)root.findViewById(R.id.info_text);
		ImageView infoIcon = (ImageView) root.findViewById(R.id.info_icon);
		AppUtils.setBackgroundSafe(infoIcon, R.drawable.content_files_empty_icon);
		// Set root loadingView
		loadingView = root.findViewById(R.id.video_progress);
		// Show videos content by default
		showTab(DEFAULT_TAB);
		return true;
	}

	@Override
	public final void onEvent(MenuItem item) {
		// Menu ids match the tabs. Choosing the album item (id 1) runs showTab(1), which hides the
		// date list, shows albumsView and binds it through setExpandList. setInfoView(albumItems)
		// then shows the info panel if no albums are loaded.
		showTab(item.id);
		switch (item.id) {
		case 0: {
			// Sorted by date
			setInfoView(videoItems);
			break;
		}
		case 1: {
			// Sorted by album
			setInfoView(albumItems);
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public String getAdPlacement() {
		return "banner4";
	}

	public TabInfo getTabInfo() {
		return new TabItemInfo(9);
	}

	@Override
	public final boolean allowsAds() {
		return true;
	}
	
	public final void attachMenu(View menuHeader, boolean attach) {
		MenuHelper.bindMenu(menuHeader, getMenuItemList(), attach, this);
	}
	
	/**
	 * currentTab is stored even for an unknown page; in that case neither list's visibility
	 * changes.
	 */
	public final void showTab(int newPage) {
		this.currentTab = newPage;
		switch (this.currentTab) {
		case 0: {
			albumsView.setVisibility(View.INVISIBLE);
			videosView.setVisibility(View.VISIBLE);
			setExpandList(videosView, videoAdapter, 1);
			break;
		}
		case 1: {
			videosView.setVisibility(View.INVISIBLE);
			albumsView.setVisibility(View.VISIBLE);
			setExpandList(albumsView, albumAdapter, 1);
			break;
		}
		default:
			break;
		}
	}
}
