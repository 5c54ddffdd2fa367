/*
 * Shows the device's music in four switchable layouts: a flat song list plus expandable groups by
 * artist, album and folder. startLoad inflates the stub once and builds the four views and their
 * adapters, and it must run before loadContent, which reads those adapters. loadContent registers
 * the media receiver, passes the caller's callback to every adapter and queues a MusicLoadTask.
 * prepareLoad undoes the registration. The popup menu reports a choice through onEvent, which
 * calls switchTab to show one view and hide the other three; setContentViewVisible repeats the
 * same visibility rules without rebinding the list.
 */
package com.gallavik.xdrop.content.music;

import android.content.Context;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.EventListener;
import com.gallavik.xdrop.LoadCallback;
import com.gallavik.xdrop.LocalBroadcastHelper;
import com.gallavik.xdrop.MenuHelper;
import com.gallavik.xdrop.MenuItem;
import com.gallavik.xdrop.MultiReceiver;
import com.gallavik.xdrop.MusicItem;
import com.gallavik.xdrop.MusicLoadTask;
import com.gallavik.xdrop.MusicSectionAdapter;
import com.gallavik.xdrop.PinnedExpandAdapter;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.TabInfo;
import com.gallavik.xdrop.TabItemInfo;
import com.gallavik.xdrop.ad.AdFrameLayout;
import com.gallavik.xdrop.content.BaseLoadView;
import com.gallavik.xdrop.widget.IndexListView;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicView extends BaseLoadView implements EventListener {
    public final Context context;
    /**
     * Set by loadContent and cleared by prepareLoad, so the receiver is never registered or
     * unregistered twice in a row.
     */
    public boolean receiverRegistered = false;
    public static final int TAB_ALL_SONGS = 0;
    /**
     * Holds the last id passed to switchTab; ids 0 to 3 select songs, artists, albums and folders,
     * and any other value shows nothing new.
     */
    public int currentTab = 0;
    public IndexListView gridView;
    public PinnedExpandView albumView;
    public PinnedExpandView artistView;
    public PinnedExpandView folderView;
    public ArrayList musicList;
    public MusicSectionAdapter musicAdapter;
    public List folderList;
    public PinnedExpandAdapter folderAdapter;
    public List artistList;
    public PinnedExpandAdapter artistAdapter;
    public List albumList;
    public PinnedExpandAdapter albumAdapter;
    public LinearLayout infoLayout;
    public TextView infoText;
    public int emptyRes;
    public View progressView;
    public List preSelectedItems;
    public AppListAdapter viewCallback;

    /**
     * Registered for the two local broadcast actions in loadContent and removed in prepareLoad.
     */
    public final MultiReceiver mediaReceiver = new MultiReceiver(6, this);

    public MusicView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.content_music_view_stub, this);
    }

    public MusicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflate(context, R.layout.content_music_view_stub, this);
    }

    public MusicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        inflate(context, R.layout.content_music_view_stub, this);
    }

    /**
     * Built again on each call; each item's id is the tab index that onEvent passes to switchTab.
     */
    private List getMenuItemList() {
        List list = new ArrayList<>();
        list.add(new MenuItem(0,
                AppContext.context
                        .getString(R.string.content_music_menu_item_view_all_songs)));
        list.add(new MenuItem(1,
                AppContext.context
                        .getString(R.string.content_music_menu_item_view_artists)));
        list.add(new MenuItem(2,
                AppContext.context
                        .getString(R.string.content_music_menu_item_view_albums)));
        list.add(new MenuItem(3,
                AppContext.context
                        .getString(R.string.content_music_menu_item_view_folders)));
        return list;
    }

    /**
     * With false, all four views are hidden. With true, only the view for currentTab is shown,
     * using the same mapping as switchTab but without calling setList or setExpandList. A
     * currentTab outside 0 to 3 leaves every view as it was.
     */
    private void setContentViewVisible(boolean visible) {
        if (!visible) {
            gridView.setVisibility(GONE);
            folderView.setVisibility(GONE);
            artistView.setVisibility(GONE);
            albumView.setVisibility(GONE);
            return;
        }
        switch (currentTab) {
            default:
                break;
            // The break and return statements in these cases have the same effect, since nothing
            // follows the switch.
            case 0:
                gridView.setVisibility(VISIBLE);
                folderView.setVisibility(GONE);
                artistView.setVisibility(GONE);
                albumView.setVisibility(GONE);
                break;
            case 1:
                gridView.setVisibility(GONE);
                folderView.setVisibility(GONE);
                artistView.setVisibility(VISIBLE);
                albumView.setVisibility(GONE);
                return;
            case 2:
                gridView.setVisibility(GONE);
                folderView.setVisibility(GONE);
                artistView.setVisibility(GONE);
                albumView.setVisibility(VISIBLE);
                return;
            case 3:
                gridView.setVisibility(GONE);
                folderView.setVisibility(VISIBLE);
                artistView.setVisibility(GONE);
                albumView.setVisibility(GONE);
                break;
        }
    }

    /**
     * Static entry point that lets code outside the class toggle the private visibility method.
     */
    public static void updateContentViewVisible(MusicView musicView, boolean flag) {
        musicView.setContentViewVisible(flag);
    }

    // Moves the pre-selected songs to the front of the list and marks them as checked.
    public static ArrayList filterPreSelectedItems(MusicView musicView1, ArrayList musicList) {
        // Collects matches in the order of preSelectedItems, so for songs [A,B,C,D] and
        // pre-selected [C,A] this returns [C,A] and reorders musicList to [C,A,B,D]. If
        // preSelectedItems is null or nothing matches, an empty list is returned and musicList is
        // left unchanged.
        ArrayList list = new ArrayList();
        if (musicView1.preSelectedItems != null) {
            List preSelectedItems = musicView1.preSelectedItems;
            for (int i = 0; i < preSelectedItems.size(); i++) {
                Iterator iterator = musicList.iterator();
                MusicItem musicItem;
                // Only the first song equal to the pre-selected item is taken; the break stops the
                // scan before any later duplicates.
                while (iterator.hasNext()) {
                    musicItem = (MusicItem) iterator.next();
                    MusicItem selectedItem = (MusicItem) preSelectedItems.get(i);
                    if (selectedItem.equals(musicItem)) {
                        list.add(musicItem);
                        musicView1.selectionHelper.setChecked(musicItem, true);
                        break;
                    }
                }
            }
            // Removing first and then inserting at index 0 moves the matches to the front rather
            // than copying them there.
            if (!list.isEmpty()) {
                musicList.removeAll(list);
                musicList.addAll(0, list);
            }
        }
        return list;
    }

    @Override
    public final void prepareLoad(Context context1) {
        // When nothing is registered this returns without doing anything, so calling it repeatedly
        // is harmless.
        if (!receiverRegistered) {
            return;
        }
        LocalBroadcastHelper.getInstance(context1)
                .unregisterReceiver(mediaReceiver);
        receiverRegistered = false;
    }

    @Override
    public final boolean loadContent(Context context1, AppListAdapter callback, LoadCallback loadCallback) {
        // A true result means the receiver is already registered and nothing new was started. A
        // false result means a load task was just queued.
        if (receiverRegistered) {
            return true;
        }
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.gallavik.xdrop.action.media_state_changed");
        intentfilter.addAction("com.gallavik.xdrop.action.music_data_changed");
        LocalBroadcastHelper.getInstance(context1)
                .registerReceiver(mediaReceiver, intentfilter);
        receiverRegistered = true;
        viewCallback = callback;
        // The adapters are created in startLoad, so startLoad must have run before this line is
        // reached.
        musicAdapter.callback = callback;
        folderAdapter.callback = callback;
        albumAdapter.callback = callback;
        artistAdapter.callback = callback;
        // The task receives this view and the caller's loadCallback.
        enqueueLoadRequest(new MusicLoadTask(this, false, loadCallback));
        return false;
    }

    @Override
    public String getAdPlacement() {
        return "banner3";
    }

    public TabInfo getTabInfo() {
        return new TabItemInfo(7);
    }

    @Override
    public final boolean startLoad(Context context1) {
        // The guard makes inflation happen once, because the ViewStub is replaced after its first
        // inflate and cannot be found again.
        if (loadStarted)
            return false;
        loadStarted = true;
        ViewStub viewStub = findViewById(R.id.content_music_view_stub);
        View inflatedView = viewStub.inflate();
        final IndexListView gridView2 = inflatedView
                .findViewById(R.id.music_grid);
        gridView = gridView2;
        musicList = new ArrayList<>();
        musicAdapter = new MusicSectionAdapter(context1, musicList);
        adFrameLayout = new AdFrameLayout(context);
        // The ad frame is both a list header and the list's header view for the index list, so it
        // scrolls with the songs.
        gridView2.addHeaderView(adFrameLayout);
        gridView2.setAdapter(musicAdapter);
        gridView2.setOnScrollListener(musicAdapter);
        gridView2.setListHeaderView(adFrameLayout);
        gridView2.setPinnedHeaderView(((LayoutInflater) context1
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.content_music_list_header, gridView, false));
        PinnedExpandView folderView1 = inflatedView
                .findViewById(R.id.music_folder);
        folderView = folderView1;
        folderList = new ArrayList<>();
        // The folder adapter gets a copy of folderList, so later changes to folderList itself do
        // not reach the adapter. The album adapter below receives albumList itself.
        List folderList2 = new ArrayList<>(folderList);
        folderAdapter = new PinnedExpandAdapter(
                context1, folderView, folderList2);
        // All three grouped adapters are set to display mode 2.
        folderAdapter.displayMode = 2;
        folderView1.setAdapter(folderAdapter);
        folderView1.setVisibility(View.GONE);

        albumView = inflatedView.findViewById(R.id.music_album);
        albumList = new ArrayList<>();
        List albumList2 = albumList;
        albumAdapter = new PinnedExpandAdapter(context1, albumView, albumList2);
        albumAdapter.displayMode = 2;
        albumView.setAdapter(albumAdapter);
        albumView.setVisibility(View.GONE);

        artistView = inflatedView.findViewById(R.id.music_artist);
        artistList = new ArrayList<>();
        List artistList2 = new ArrayList<>(artistList);
        artistAdapter = new PinnedExpandAdapter(context1, artistView, artistList2);
        artistAdapter.displayMode = 2;
        artistView.setAdapter(artistAdapter);
        artistView.setVisibility(View.GONE);

        infoLayout = inflatedView.findViewById(R.id.music_info);
        infoText = inflatedView.findViewById(R.id.info_text);
        ImageView imageView = findViewById(R.id.info_icon);
        AppUtils.setBackgroundSafe(imageView, R.drawable.content_files_empty_icon);
        progressView = inflatedView.findViewById(R.id.music_progress);
        // Called last because switchTab touches all four views, which are only assigned above.
        switchTab(0);
        return true;
    }

    @Override
    public final boolean allowsAds() {
        return true;
    }

    @Override
    public final void onEvent(MenuItem menuItem) {
        // The menu item id doubles as the tab index.
        switchTab(menuItem.id);
    }

    public void setEmptyRes(int emptyRes) {
        this.emptyRes = emptyRes;
    }

    public void setPreSelectedItems(List preSelectedItems) {
        this.preSelectedItems = preSelectedItems;
    }

    public final void showMenu(View view, boolean showEditMenu) {
        // Passes this as the listener, so a selection comes back through onEvent.
        MenuHelper.showPopupMenu(view, getMenuItemList(), showEditMenu, this);
    }

    public final void switchTab(int tab) {
        // The value is stored even when it matches no case, and then no visibility changes.
        currentTab = tab;
        switch (tab) {
            default:
                break;
            case 0: {
                gridView.setVisibility(View.VISIBLE);
                folderView.setVisibility(View.GONE);
                artistView.setVisibility(View.GONE);
                albumView.setVisibility(View.GONE);
                setList(gridView, musicAdapter);
                break;
            }
            case 1: {
                gridView.setVisibility(View.GONE);
                folderView.setVisibility(View.GONE);
                artistView.setVisibility(View.VISIBLE);
                albumView.setVisibility(View.GONE);
                // Unlike setContentViewVisible, each case also binds its view and adapter through
                // setList or setExpandList.
                setExpandList(artistView, artistAdapter, 1);
                break;
            }
            case 2: {
                gridView.setVisibility(View.GONE);
                folderView.setVisibility(View.GONE);
                artistView.setVisibility(View.GONE);
                albumView.setVisibility(View.VISIBLE);
                setExpandList(albumView, albumAdapter, 1);
                break;
            }
            case 3: {
                gridView.setVisibility(View.GONE);
                folderView.setVisibility(View.VISIBLE);
                artistView.setVisibility(View.GONE);
                albumView.setVisibility(View.GONE);
                setExpandList(folderView, folderAdapter, 1);
                break;
            }
        }
    }
}
