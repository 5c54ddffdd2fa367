/*
 * Runs the share screen, which hosts three pages (content picking, discovering peers and the
 * transfer session) as fragments in one container. The "SharePortalType" intent extra chooses the
 * first page and later decides where back presses lead. switchPage and openPage manage the pages,
 * and pendingPages blocks further switches while a fragment is still being added. handleBack walks
 * a fixed chain of nested states before it offers to quit. A wake lock is held from onCreate to
 * onDestroy, and a status notification is posted on pause and cancelled on resume. Static helpers
 * group picked items into IconCache and queue one FileInfoTask per peer on the service session's
 * executor.
 */
package com.gallavik.xdrop.trans;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.TransferType;
import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.base.BaseFragment;
import com.gallavik.xdrop.DialogScreen;
import com.gallavik.xdrop.FileInfoTask;
import com.gallavik.xdrop.IconCache;
import com.gallavik.xdrop.content.category.CategoryFileView;
import com.gallavik.xdrop.content.music.MusicView;
import com.gallavik.xdrop.content.photo.PhotoView;
import com.gallavik.xdrop.content.search.SearchView;
import com.gallavik.xdrop.content.video.VideoView;
import com.gallavik.xdrop.NotificationBuilder;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.OperatePanel;
import com.gallavik.xdrop.Preferences;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.BatchSender;
import com.gallavik.xdrop.ErrorCallback;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.ActivityRegistry;
import com.gallavik.xdrop.DispatchTask2;
import com.gallavik.xdrop.Listener;
import com.gallavik.xdrop.PageState;
import com.gallavik.xdrop.TaskDispatcher2;
import com.gallavik.xdrop.TransActivityTask;
import com.gallavik.xdrop.TransSummarizer;
import com.gallavik.xdrop.TransportService;
import com.gallavik.xdrop.DeviceInfo;
import com.gallavik.xdrop.HotspotManager;
import com.gallavik.xdrop.TransEventHandler;
import com.gallavik.xdrop.PageLoadCallback;
import com.gallavik.xdrop.GlobalCallbacks;
import com.gallavik.xdrop.FilterHelper;
import com.gallavik.xdrop.StateChangeCallback;
import com.gallavik.xdrop.AndroidUtils;
import com.gallavik.xdrop.PageType;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.ContentItem;
import com.gallavik.xdrop.ActivityTask;
import com.gallavik.xdrop.PrefUtils;
import com.gallavik.xdrop.ShareNotifier;
import com.gallavik.xdrop.AvatarImageLoader;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.ContentManager;
import com.gallavik.xdrop.trans.content.SelectFragment;
import com.gallavik.xdrop.trans.found.FoundFragment;
import com.gallavik.xdrop.trans.session.fragment.BaseTransFragment;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.PeerInfo;
import com.gallavik.xdrop.widget.PinnedExpandView;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;
import com.gallavik.xdrop.IndexComparator;
import com.gallavik.xdrop.PeerRegistry;
import com.gallavik.xdrop.ActionTask;
import com.gallavik.xdrop.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransActivity extends BaseActivity {
    /**
     * Set to 0 by the static block and used as the content page's load code, a group index to
     * collapse, the avatar icon fallback and the default transfer count.
     */
    public static final int ZERO;
    /** Portal of the screen created last (TransferType ordinal). */
    public static int sessionMode;
    /**
     * Cast to TranService to reach its session executor and hotspot helper, and set to null in
     * releaseResources.
     */
    public TransportService transService;
    /**
     * When true, a back press on the content page goes to the session page even with no peers
     * connected.
     */
    public boolean contentShown;
    public FoundFragment foundFragment;
    /**
     * Read from the "SharePortalType" extra in onCreate; it chooses the first page and the
     * back-press behaviour on the discover page.
     */
    public TransferType portalType;
    public SelectFragment selectFragment;
    /**
     * Makes sure that switchPage raises KEY_TRANS_COUNT at most once for each instance of this
     * activity.
     */
    public boolean sessionCounted;
    /**
     * When set, a back press on the discover page of a send portal returns to the session page.
     */
    public boolean sessionOpen;
    public TransFragment transFragment;
    /**
     * The quit confirmation opened by handleBack; while it is non-null, the next back press only
     * dismisses it.
     */
    public ConfirmDialogFragment quitDialog;
    /**
     * The page on screen, null until the first page is in place; switchPage ignores a request for
     * this same page.
     */
    public PageType currentPage;
    /**
     * Filled from the "SelectedItems" extra in onCreate and onNewIntent; a copy-on-write list
     * never throws ConcurrentModificationException when it changes during iteration.
     */
    public final CopyOnWriteArrayList<ContentItem> selectedItems = new CopyOnWriteArrayList<>();
    /**
     * Pages whose fragment add has started; switchPage does nothing while any page is listed here,
     * and openPage uses the list to skip duplicate adds.
     */
    public final CopyOnWriteArrayList<PageType> pendingPages = new CopyOnWriteArrayList<>();
    /**
     * Its state field is given the screen width in onCreate.
     */
    public final PageState pageState = new PageState();
    /**
     * Installed as GlobalCallbacks.listener in onCreate.
     */
    public final TransActivityTask pageListener = new TransActivityTask(this, 1);
    public final FilterHelper sessionListener = new FilterHelper(this);
    public final Listener contentListener = new Listener(this);
    public final FilterHelper clickListener = new FilterHelper(this);
    public final HotspotManager hotspotListener = new HotspotManager(this);
    /**
     * Taken off PeerRegistry in onDestroy.
     */
    public final TransEventHandler stateListener = new TransEventHandler(this);
    /**
     * When true, onPause posts no notification; onResume resets it to false.
     */
    public boolean paused;

    static {
        ZERO = 0;
    }

    /**
     * Maps the page ordinals 0, 1 and 2 to the select, found and trans fragments; it returns null
     * for any other page or for a fragment not yet created, and switchPage reads that null as "add
     * the fragment first".
     */
    public final BaseFragment getPageFragment(PageType pageType) {
        if (pageType == null) {
            return null;
        }
        int ordinal = pageType.ordinal();
        if (ordinal == 0) {
            return this.selectFragment;
        }
        if (ordinal == 1) {
            return this.foundFragment;
        }
        if (ordinal != 2) {
            return null;
        }
        return this.transFragment;
    }

    // Groups the selected items by content type and caches them together with the default icons.
    public static void registerItems(TransActivity transActivity, ArrayList arrayList) {
        // An empty list returns before anything is written, so neither the item lists nor the
        // avatar and default icons are set in that case.
        if (arrayList.isEmpty()) {
            return;
        }
        // Sorts the caller's list in place, so each type's list below keeps this order.
        Collections.sort(arrayList, new IndexComparator(8));
        HashMap hashMap = new HashMap();
        for (ContentItem item : (ArrayList<ContentItem>) arrayList) {
            ContentType type = item.type;
            // FileItems are filed one at a time under their type; containers give all their
            // children, but only for video, photo, music and app types, and other containers are
            // skipped.
            if (item instanceof FileItem) {
                FileItem fileItem = (FileItem) item;
                List list = (List) hashMap.get(type);
                if (list == null) {
                    list = new ArrayList();
                    hashMap.put(type, list);
                }
                list.add(fileItem);
            } else if (item instanceof ItemContainer) {
                if (type == ContentType.VIDEO || type == ContentType.PHOTO || type == ContentType.MUSIC || type == ContentType.APP) {
                    List arrayList2 = ((ItemContainer) item).children;
                    List list2 = (List) hashMap.get(type);
                    if (list2 == null) {
                        list2 = new ArrayList();
                        hashMap.put(type, list2);
                    }
                    list2.addAll(arrayList2);
                }
            }
        }
        // Each type's list is stored in IconCache.itemsByType under that type's key string.
        for (ContentType type2 : (Set<ContentType>) hashMap.keySet()) {
            String name = type2.key;
            List item2 = (List) hashMap.get(type2);
            IconCache.itemsByType.put(name, item2);
        }
        transActivity.getApplicationContext();
        int iconIndex = DeviceInfo.getAvatarIndex();
        // Only avatar indexes 1 to 8 choose from DEFAULT_ICONS; for example 3 gives
        // DEFAULT_ICONS[3], while 0 or 9 give 0.
        IconCache.avatarIcon = iconIndex >= 1 && iconIndex < 9 ? AvatarImageLoader.DEFAULT_ICONS[iconIndex] : ZERO;
        // App and music get their own placeholders; contact, photo, video and file all share the
        // generic file icon.
        IconCache.setDefaultIcon(ContentType.APP, R.drawable.common_app_default_icon);
        IconCache.setDefaultIcon(ContentType.CONTACT, R.drawable.common_file_default_icon);
        IconCache.setDefaultIcon(ContentType.PHOTO, R.drawable.common_file_default_icon);
        IconCache.setDefaultIcon(ContentType.MUSIC, R.drawable.common_music_default_blue_icon);
        IconCache.setDefaultIcon(ContentType.VIDEO, R.drawable.common_file_default_icon);
        IconCache.setDefaultIcon(ContentType.FILE, R.drawable.common_file_default_icon);

    }

    // Queues one file info task per peer, each with its own copy of the items.
    public static void submitFileTasks(TransActivity transActivity, ArrayList arrayList, ArrayList arrayList2) {
        // Nothing is queued unless there is at least one peer and at least one item.
        if (arrayList.isEmpty() || arrayList2.isEmpty()) {
            return;
        }
        // Sorts the caller's item list in place before it is copied for each task.
        Collections.sort(arrayList2, new IndexComparator(8));
        BatchSender sender = ((TranService) transActivity.transService).session;
        // Each peer gets its own one-entry destination list and its own copy of the items, so no
        // two tasks share a list; for example, 2 peers and 5 items give 2 tasks with 5 items each.
        for (Object peer : arrayList) {
            ArrayList list = new ArrayList();
            // Destinations come as peer ids (send to everyone) or as peers.
            list.add(peer instanceof PeerInfo ? ((PeerInfo) peer).id : (String) peer);
            // The hide-file preference is read again for each peer and defaults to false.
            boolean hideFile = new Preferences(AppContext.context).getBoolean("KEY_DISPLAY_HIDE_FILE", false);
            ArrayList items = new ArrayList(arrayList2);
            FileInfoTask task = new FileInfoTask(sender, list, items, hideFile);
            // Tasks are submitted in the order of the peer list, on the executor of the service's
            // session.
            sender.executor.submit(task);
        }
    }

    /** Sends the items to the given peers (peer ids or peers), one new session per peer. */
    public static void sendItems(TransActivity transActivity, ArrayList peers, ArrayList items) {
        submitFileTasks(transActivity, peers, items);
    }

    @Override
    public final void handleBack() {
        // Each step of this chain returns as soon as it has used up the back press. The order is:
        // the discover page's dialog and navigation, the select page's controller dialog, search
        // mode, nested content views and its switch to the session page, the session menu, the
        // quit dialog, and finally quit or confirmation.
        Fragment fragment = this.foundFragment;
        if (fragment != null && fragment.isVisible()) {
            DialogScreen screen = this.foundFragment.presenter;
            if (screen != null && screen.dismissTopDialog()) {
                return;
            } else {
                // In send portals, an open session leads back to the session page. An external
                // SEND or SEND_MULTIPLE share and SEND_MEDIA finish the activity, and every other
                // send portal returns to the content page. A RECEIVE portal falls through to the
                // later steps.
                if (this.portalType != TransferType.RECEIVE) {
                    if (this.sessionOpen) {
                        switchPage(PageType.SESSION);
                        return;
                    } else {
                        if (!isExternalSend() && this.portalType != TransferType.SEND_MEDIA) {
                            switchPage(PageType.CONTENT);
                            return;
                        }
                        finish();
                        return;
                    }
                }
            }
        }
        Fragment fragment2 = this.selectFragment;
        if (fragment2 != null && fragment2.isVisible()) {
            SelectFragment selectFrag = this.selectFragment;
            TaskDispatcher2 controller = selectFrag.selectController;
            // An open select-controller dialog is dismissed and the controller released.
            if (controller != null && controller.listeners instanceof BaseDialogFragment) {
                ((BaseDialogFragment) controller.listeners).dismissSafely();
                controller.release();
                return;
            }
            // Leaving search mode restores the title, makes the search button and bottom buttons
            // VISIBLE (0) and sets the search layout to GONE (8).
            if (selectFrag.searchActive) {
                selectFrag.searchActive = false;
                int share_content_title = R.string.share_content_title;
                TextView titleText = selectFrag.titleText;
                if (titleText != null) {
                    titleText.setText(share_content_title);
                }
                selectFrag.searchButton.setVisibility(0);
                selectFrag.searchLayout.setVisibility(8);
                selectFrag.bottomButtons.setVisibility(0);
                SearchView searchView = selectFrag.searchView;
                if (searchView != null) {
                    searchView.setSearchVisible(false);
                }
                return;
            }
            ContentManager manager = selectFrag.contentManager;
            if (manager != null) {
                // The ViewPager's current page is compared with each known view in turn; an
                // IndexOutOfBoundsException from pages.get is swallowed, and the chain then moves
                // on to the session check.
                int currentItem = manager.viewPager.getCurrentItem();
                try {
                    View view = (View) manager.pages.get(currentItem);
                    CategoryFileView categoryView = manager.categoryView;
                    if (categoryView == null || !categoryView.equals(view)) {
                        PhotoView photoView = manager.photoView;
                        if (photoView == null || !photoView.equals(view)) {
                            MusicView musicView = manager.musicView;
                            if (musicView == null || !musicView.equals(view)) {
                                VideoView videoView = manager.videoView;
                                // The video albums collapse only when the empty view is not
                                // VISIBLE and group 0 is expanded.
                                if (videoView != null && videoView.equals(view) && videoView.emptyView.getVisibility() != 0) {
                                    PinnedExpandView albumsView = videoView.albumsView;
                                    if (albumsView != null && !albumsView.collapsed) {
                                        albumsView.collapseGroup(ZERO);
                                        return;
                                    }
                                }
                            } else {
                                // Music tab 0 has no groups; tabs 2, 1 and 3 collapse group 0 of
                                // the album, artist and folder views, but only when that view is
                                // expanded.
                                if (musicView.currentTab != 0 && musicView.emptyView.getVisibility() != 0) {
                                    int tab = musicView.currentTab;
                                    if (tab == 2) {
                                        PinnedExpandView albumView = musicView.albumView;
                                        if (albumView != null && !albumView.collapsed) {
                                            albumView.collapseGroup(0);
                                            return;
                                        }
                                    }
                                    if (tab == 1) {
                                        PinnedExpandView artistView = musicView.artistView;
                                        if (artistView != null && !artistView.collapsed) {
                                            artistView.collapseGroup(0);
                                            return;
                                        }
                                    }
                                    if (tab == 3) {
                                        PinnedExpandView folderView = musicView.folderView;
                                        if (folderView != null && !folderView.collapsed) {
                                            folderView.collapseGroup(0);
                                            return;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Any photo tab other than 0 collapses an expanded albums view.
                            if (photoView.currentTab != 0) {
                                PinnedExpandView expandView = photoView.albumsView;
                                if (expandView != null && !expandView.collapsed) {
                                    expandView.collapseGroup(0);
                                    return;
                                }
                            }
                        }
                    } else {
                        // When the category file list is visible, back first moves up a folder; if
                        // it can't move up, the view switches to mode 1. The press is used up
                        // either way.
                        CategoryFileView categoryView2 = manager.categoryView;
                        View categoryList = categoryView2.fileList;
                        if (categoryList != null && categoryList.getVisibility() == 0) {
                            if (!categoryView2.fileList.navigateUp()) {
                                categoryView2.switchMode(1);
                            }
                            return;
                        }
                    }
                } catch (IndexOutOfBoundsException ignored) {
                }
            }
            // The select page hands over to the session page when contentShown is set or when a
            // session fragment exists and at least one peer is connected.
            if (this.contentShown || (this.transFragment != null && PeerRegistry.getPeers().size() > 0)) {
                switchPage(PageType.SESSION);
                return;
            }
        }
        Fragment fragment3 = this.transFragment;
        if (fragment3 != null && fragment3.isVisible()) {
            OperatePanel panel = this.transFragment.viewState;
            // An open operate-panel menu is collapsed instead of leaving.
            if (panel != null && panel.menuView != null && panel.menuView.getVisibility() == 0) {
                panel.collapse(null);
                return;
            }
        }
        BaseDialogFragment dialog = quitDialog;
        if (dialog != null) {
            dialog.dismissSafely();
            quitDialog = null;
            return;
        }
        BaseTransFragment trans = transFragment;
        // With no session fragment ever created, back finishes at once.
        if (trans == null) {
            finish();
            return;
        }

        boolean idle = !this.transFragment.isTransferring();
        // With no transfer running and no peers, DispatchTask2 is posted at once with no prompt.
        // Otherwise a confirmation is shown: it uses info1 when no transfer is running but peers
        // are connected, and info2 during a transfer.
        if (idle && PeerRegistry.getPeers().size() == 0) {

            BaseDialogFragment dialog2 = quitDialog;
            if (dialog2 != null) {
                dialog2.dismissSafely();
                quitDialog = null;
            }
            TaskExecutor.postTaskNow(new DispatchTask2(this));
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("msg", getString(
                    idle ? R.string.share_session_transfer_quit_confirm_info1
                            : R.string.share_session_transfer_quit_confirm_info2));
            ConfirmDialogFragment confirm = new ConfirmDialogFragment(this);
            quitDialog = confirm;
            // The dialog's answer is handled by a Listener bound to this activity.
            confirm.listener = new Listener(this);
            confirm.setArguments(bundle);
            quitDialog.showDialog(getSupportFragmentManager(), "quit");
        }
    }

    @Override
    public final void finish() {
        try {
            // Only the external share portal sends SHARE_ACTIVITY_DESTROYED, and setPackage limits
            // it to this app's own package. Any Throwable in this block is caught and dropped, so
            // finish() never throws to its caller.
            if (portalType == TransferType.SEND_EXTERNAL) {
                Intent intent = new Intent("com.gallavik.xdrop.action.SHARE_ACTIVITY_DESTROYED");
                intent.setPackage(getPackageName());
                sendBroadcast(intent);
            }
            super.finish();
        } catch (Throwable th) {
        }
    }

    public final void updateTransferState() {
        // With peers connected, task 3 runs now and ActionTask 4 follows after 500 ms; with none,
        // only task 2 runs.
        if (!PeerRegistry.getPeers().isEmpty()) {
            TaskExecutor.execute(new TransActivityTask(this, 3));
            TaskExecutor.postWithDelay(new ActionTask(4, this), 500L);
            return;
        }
        TaskExecutor.execute(new TransActivityTask(this, 2));
    }

    /** A session runs: at least one peer is connected. */
    public final boolean isSessionActive() {
        return !PeerRegistry.getPeers().isEmpty();
    }

    /** The discover page is up (or loading), looking for or joining a peer. */
    public final boolean isConnecting() {
        // The discover page counts both once it is shown and while its fragment is still being
        // added.
        return this.currentPage == PageType.FOUND || this.pendingPages.contains(PageType.FOUND);
    }

    /** Starts sending the picked items: at once to connected peers, else via the discover page. */
    public final void startSession() {
        updateTransferState();
    }

    public final boolean isSendJio() {
        return portalType == TransferType.SEND_JIO;
    }

    public final boolean isExternalSend() {
        Intent intent = getIntent();
        // The share's action comes as the intent's action or, from FileSizeUtils.startTransfer,
        // as the "action" extra.
        String action = intent == null ? null
                : intent.getAction() != null ? intent.getAction() : intent.getStringExtra("action");
        if (action == null) {
            return false;
        }
        // True only for the external share portal whose action equals SEND or SEND_MULTIPLE,
        // compared case-insensitively; a missing intent or action gives false.
        if (portalType == TransferType.SEND_EXTERNAL && ("android.intent.action.SEND".equalsIgnoreCase(action) || "android.intent.action.SEND_MULTIPLE".equalsIgnoreCase(action))) {
            return true;
        }
        return false;
    }

    public final boolean isSendWeb() {
        return portalType == TransferType.SEND_WEB;
    }

    public final void initOnCreate(Bundle bundle) {
        // Records the class name in ActivityRegistry, which releaseResources removes again, and
        // schedules TransActivityTask 0 to run 1 ms later.
        super.onCreate(bundle);
        ActivityRegistry.activities.add(getClass().getName());
        TaskExecutor.executeDelayed(new TransActivityTask(this, 0), 1L);
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        // Request 23 is passed on to the select fragment and request 25 finishes the activity;
        // every result also reaches super.
        if (i != 23) {
            if (i == 25) {
                finish();
            }
        } else {
            SelectFragment selectFragment = this.selectFragment;
            if (selectFragment != null) {
                selectFragment.onActivityResult(i, i2, intent);
            }
        }
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        initOnCreate(bundle);
        // Sets WindowManager FLAG_HARDWARE_ACCELERATED (16777216) as both the flags and the mask.
        getWindow().setFlags(16777216, 16777216);
        TransferType transferType = TransferType.RECEIVE;
        // The extra defaults to 1 and is used as a direct index into TransferType.VALUES, so it
        // has to lie within that array.
        int intExtra = getIntent().getIntExtra("SharePortalType", 1);
        this.portalType = TransferType.VALUES[intExtra];
        sessionMode = intExtra;
        setContentView(R.layout.share_activity_main);
        TransferType transferType2 = this.portalType;
        // Only the external share and media send portals read "SelectedItems"; a missing string or
        // a null result from deserializing leaves the list as it is.
        if (transferType2 == TransferType.SEND_EXTERNAL || transferType2 == TransferType.SEND_MEDIA) {
            String stringExtra = getIntent().getStringExtra("SelectedItems");
            if (stringExtra != null) {
                List list = (List) AppContext.deserialize(stringExtra);
                if (list != null) {
                    this.selectedItems.addAll(list);
                }
            }
        }
        // Any earlier lock is released before a new one is made. 805306394 is FULL_WAKE_LOCK with
        // ACQUIRE_CAUSES_WAKEUP and ON_AFTER_RELEASE, and the lock is acquired with no timeout
        // until onDestroy releases it.
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        this.wakeLock = null;
        PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService("power");
        if (powerManager != null) {
            this.wakeLock = powerManager.newWakeLock(805306394, getClass().getSimpleName());
        }
        PowerManager.WakeLock wakeLock2 = this.wakeLock;
        if (wakeLock2 != null && !wakeLock2.isHeld()) {
            this.wakeLock.acquire();
        }
        GlobalCallbacks.listener = this.pageListener;
        PageState pageStatus = this.pageState;
        pageStatus.state = AndroidUtils.getScreenWidthOf(this);
        // The first page follows the portal ordinal: 0, 4 and 5 give FOUND, and 1, 2 and 3 give
        // CONTENT. Any other ordinal leaves pageType null, and switchPage(null) then returns at
        // once because it equals the null currentPage.
        if (this.currentPage == null) {
            int ordinal = this.portalType.ordinal();
            PageType pageType = null;
            if (ordinal != 0) {
                if (ordinal == 1) {
                    pageType = PageType.CONTENT;
                } else if (ordinal == 2) {
                    pageType = PageType.CONTENT;
                } else if (ordinal == 3) {
                    pageType = PageType.CONTENT;
                } else if (ordinal != 4) {
                    if (ordinal == 5) {
                        pageType = PageType.FOUND;
                    }
                } else {
                    pageType = PageType.FOUND;
                }
            } else {
                pageType = PageType.FOUND;
            }
            switchPage(pageType);
        }
    }

    @Override
    public final void onDestroy() {
        // Order matters here: the listener and wake lock are released first, and releaseResources
        // then ends with super.onDestroy().
        PeerRegistry.removeListener(this.stateListener);
        PowerManager.WakeLock wakeLock = this.wakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        this.wakeLock = null;
        System.currentTimeMillis();
        releaseResources();
    }

    @Override
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        // KEYCODE_BACK (4) always goes through handleBack and is reported as handled; other keys
        // go to super.
        if (i == 4) {
            handleBack();
            return true;
        }
        return super.onKeyDown(i, keyEvent);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TransferType transferType = TransferType.RECEIVE;
        // Parsed the same way as in onCreate, but portalType and sessionMode are left unchanged;
        // new items are appended to those already picked and trigger updateTransferState.
        int intExtra = intent.getIntExtra("SharePortalType", 1);
        TransferType transferType2 = TransferType.VALUES[intExtra];
        if (transferType2 == TransferType.SEND_EXTERNAL || transferType2 == TransferType.SEND_MEDIA) {
            String stringExtra = intent.getStringExtra("SelectedItems");
            if (stringExtra != null) {
                List list = (List) AppContext.deserialize(stringExtra);
                if (list != null) {
                    this.selectedItems.addAll(list);
                    updateTransferState();
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Nothing is posted while finishing or when paused is set. With peers, a transfer in
        // progress shows its total and done sizes, and otherwise a start notice is shown. Without
        // peers, a TranService helper is needed before anything is posted.
        if (!isFinishing() && !this.paused) {
            int size = PeerRegistry.getPeers().size();
            if (size != 0) {

                BaseTransFragment trans = this.transFragment;
                if (trans != null && this.transFragment.isTransferring()) {
                    TransSummarizer info = this.transFragment.viewState.summarizer;
                    ShareNotifier.showProgressNotification(this, info.totalSize, info.getDoneSize());
                    return;
                }
                ShareNotifier.showStartNotification(this);
                return;
            }
            TransportService service = this.transService;
            if (service == null || ((TranService) service).getHelper() == null) {
                return;
            }
            HotspotManager hotspot = ((TranService) this.transService).getHelper();
            // Without a started hotspot the waiting notice is posted.
            if (hotspot.state != HotspotManager.STATE_STARTED) {
                if (StringUtils.ordinalOf(ShareNotifier.channelId) <= 1) {
                    ShareNotifier.showWaitingNotification(this);
                    return;
                }
                return;
            }
            // The hotspot-started notice is built only while channelId's ordinal is at most 1;
            // setting it to 2 stops later pauses from posting again until onResume sets it back to
            // 1.
            if (StringUtils.ordinalOf(ShareNotifier.channelId) <= 1) {
                ShareNotifier.channelId = 2;
                String channelId = ShareNotifier.CHANNEL_ID;
                NotificationBuilder builder = AppUtils.createNotificationBuilder(this, channelId);
                int notification_small_icon = R.drawable.notification_small_icon;
                Notification base = builder.notification;
                base.icon = notification_small_icon;
                builder.setContentTitle(getString(R.string.share_notification_title_hotspot_started));
                builder.setTicker(getString(R.string.share_notification_title_hotspot_started));
                builder.setContentText(getString(R.string.share_notification_hotspot_started));
                base.when = System.currentTimeMillis();
                builder.setAutoCancel(true);
                Intent intent = new Intent(this, TransActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP. On API 31 and up the PendingIntent flags are
                // FLAG_IMMUTABLE with FLAG_UPDATE_CURRENT, and below that only
                // FLAG_UPDATE_CURRENT. 53672839 is both the request code and the notification id
                // that onResume cancels.
                intent.setFlags(536870912);
                int sdk = Build.VERSION.SDK_INT;
                builder.contentIntent = PendingIntent.getActivity(this, 53672839, intent, sdk >= 31 ? 201326592 : 134217728);
                Notification notification = builder.build();
                NotificationManager manager = (NotificationManager) getSystemService("notification");
                // Notification channels exist only from API 26, so the channel is created only
                // there.
                if (sdk >= 26) {
                    manager.createNotificationChannel(AppUtils.createNotificationChannel(channelId, "ShareActivity"));
                }
                manager.notify(53672839, notification);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Cancels notification 53672839 and resets channelId to 1, so the next pause can post a
        // notice again.
        this.paused = false;
        int channelState = ShareNotifier.channelId;
        ((NotificationManager) getSystemService("notification")).cancel(53672839);
        ShareNotifier.channelId = 1;
    }

    public final void releaseResources() {
        // Called from onDestroy; it ends with super.onDestroy(), which is how onDestroy reaches
        // the base class.
        ActivityRegistry.release(getApplicationContext());
        transService = null;
        Class cls = getClass();
        ActivityRegistry.activities.remove(cls.getName());
        super.onDestroy();
    }

    public final void openPage(PageType pageType, ErrorCallback errorCallback) {
        // A page whose add has already begun is not added twice. The page goes into pendingPages
        // before its add starts. Ordinals 0, 1 and 2 add SelectFragment "content", FoundFragment
        // "discover" and TransFragment "session" into R.id.container, each with a PageLoadCallback
        // carrying code 0, 1 or 2; other ordinals add nothing.
        CopyOnWriteArrayList copyOnWriteArrayList = this.pendingPages;
        if (copyOnWriteArrayList.contains(pageType)) {
            return;
        }
        copyOnWriteArrayList.add(pageType);
        int ordinal = pageType.ordinal();
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return;
                }
                PrefUtils.addFragment(this, R.id.container, TransFragment.class, "session", new PageLoadCallback(this, pageType, errorCallback, 2));
                return;
            }
            PrefUtils.addFragment(this, R.id.container, FoundFragment.class, "discover", new PageLoadCallback(this, pageType, errorCallback, 1));
            return;
        }
        PrefUtils.addFragment(this, R.id.container, SelectFragment.class, "content", new PageLoadCallback(this, pageType, errorCallback, ZERO));
    }

    public final void switchPage(PageType pageType) {
        // A request made while any page is still loading is dropped, not queued. An existing
        // fragment gets the StateChangeCallback run at once through onPostExecute(null); a missing
        // one is added by openPage with the callback passed along. The session count then goes up
        // once per instance, for example from 4 to 5, even before the page has finished loading.
        if (this.currentPage == pageType) {
            return;
        }
        if (this.pendingPages.isEmpty()) {
            PageType previous = this.currentPage;
            BaseFragment fragment = getPageFragment(previous);
            StateChangeCallback callback = new StateChangeCallback(this, pageType, fragment, previous);
            if (getPageFragment(pageType) == null) {
                openPage(pageType, callback);
            } else {
                callback.onPostExecute(null);
            }
            if (pageType == PageType.SESSION) {
                if (this.sessionCounted) {
                    return;
                }
                int v = new Preferences(AppContext.context).getInt("KEY_TRANS_COUNT", ZERO);
                new Preferences(AppContext.context).putInt(v + 1, "KEY_TRANS_COUNT");
                this.sessionCounted = true;
            }
        }
    }
}
