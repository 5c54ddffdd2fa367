/*
 * Runs a full-screen pager over photos, with a thumbnail strip and a header for the current item.
 * The static start method puts the photo list (wrapped in an ItemContainer) and the chosen item
 * into AppContext, and passes the returned keys as intent extras; onCreate reads them back to
 * build the paged list. onCreate wires the pager, header and thumbnails, then hands off to a
 * background PhotoBrowseUpdater. The header and strip fade in and out over 250 ms, and each show
 * re-arms a delayed message 1. getItems builds the per-photo action menu, and insertItem carries
 * out the chosen action.
 */
package com.gallavik.xdrop.content.photo;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallavik.player.photo.PhotoViewPager;
import com.gallavik.player.photo.thumb.ThumbView;
import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.Api23InsetsHelper;
import com.gallavik.xdrop.Api30InsetsHelper;
import com.gallavik.xdrop.FullscreenBase;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.ConfirmListener;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.ContentTypeResolver;
import com.gallavik.xdrop.DispatchTask2;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.FullscreenWindow;
import com.gallavik.xdrop.HashUtils;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.ItemViewCallback;
import com.gallavik.xdrop.MainHandler;
import com.gallavik.xdrop.PhotoBrowseUpdater;
import com.gallavik.xdrop.PhotoPagerController;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SearchResultEvent;
import com.gallavik.xdrop.Size;
import com.gallavik.xdrop.SizeFormatter;
import com.gallavik.xdrop.StorageFile;
import com.gallavik.xdrop.StringUtils;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.content.operate.ContentPropertyDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowseActivity extends BaseActivity implements ItemViewCallback {
    public PhotoPagerController pagerController;
    public ThumbView thumbView;
    public View headerView;
    public View infoView;
    public TextView indexText;
    public TextView pathText;
    public TextView infoText;
    /**
     * Bound to the main looper, so its delayed messages, such as the one showControls schedules,
     * run on the UI thread.
     */
    public final MainHandler handler = new MainHandler(this, Looper.getMainLooper(), 2);
    public final ClickDispatcher clickListener = new ClickDispatcher(17, this);
    public final ErrorReporter menuClickListener = new ErrorReporter(19, this);
    public final ActionHandler thumbTouchListener = new ActionHandler(19, this);

    /**
     * Pages shown by the pager: a copy of the container's items, or only selectedItem when no
     * container key was passed.
     */
    public ArrayList<ContentItem2> items;
    public ItemContainer container;
    public FileItem selectedItem;
    public static final int NO_VALUE = 0;

    public View loadingView;
    public com.gallavik.xdrop.PhotoComponent component;

    @Override
    public final void setupEdgeToEdge() {
        super.setupEdgeToEdge();
        Window window = getWindow();
        final View decorView = getWindow().getDecorView();
        // One callback wrapping the decor view is handed to whichever system-bar helper the API
        // level selects below.
        final ConfirmListener callback = new ConfirmListener(decorView);
        FullscreenBase appConfig;
        int sdk = Build.VERSION.SDK_INT;
        // Pick the system bar controller matching the platform level
        if (sdk >=  Build.VERSION_CODES.R) {
            appConfig = new Api30InsetsHelper(window, callback, 1);
        } else if (sdk >= Build.VERSION_CODES.O) {
            appConfig = new FullscreenWindow(window, callback, 0);
        } else if (sdk >= Build.VERSION_CODES.M) {
            appConfig = new Api23InsetsHelper(window, callback, 0);
        } else {
            appConfig = new Api30InsetsHelper(window, callback, 0);
        }
        // Whichever helper was picked, the bars are hidden first and the transient-bars behavior
        // is applied after.
        appConfig.hideSystemBars();
        appConfig.setTransientBarsBehavior();
    }

    public final void hideControls() {
        // Each control slides off its own edge by its own height while fading: the strip moves
        // down and the header moves up.
        thumbView.animate().setDuration(250).alpha(0.0f).translationY(thumbView.getHeight()).start();
        headerView.animate().setDuration(250).alpha(0.0f).translationY(-headerView.getHeight()).start();
        // The updater is delayed by the same 250 ms as the animations, so it runs once they have
        // finished.
        TaskExecutor.executeDelayed(new PhotoBrowseUpdater(this), 250);
    }

    public final void showControls() {
        // Views are made visible before animating, so the alpha and translation reset back to 0
        // can be seen after hideControls.
        thumbView.setVisibility(View.VISIBLE);
        thumbView.postInvalidate();
        headerView.setVisibility(View.VISIBLE);
        thumbView.animate().setDuration(250).translationY(0).alpha(1.0f).start();
        headerView.animate().setDuration(250).translationY(0).alpha(1.0f).start();
        // Auto-hide the controls after a delay
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window wnd  = getWindow();
        // Passing the same value as flag and mask turns hardware acceleration on for this window
        // only.
        wnd.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.content_photoviewer_activity);
        final Intent data = getIntent();
        // Both extras are AppContext keys written by start; either one may be absent.
        final String containerId = data.getStringExtra("key_selected_container");
        final String itemId = data.getStringExtra("key_selected_item");
        if (containerId != null)
            container = (ItemContainer) AppContext.getObject( containerId);
        if (itemId != null)
            selectedItem = (FileItem) AppContext.getObject( itemId);
        items = new ArrayList<>();
        if (container != null)
            items.addAll(container.items);
        else
            items.add(selectedItem);
        headerView = findViewById(R.id.photo_header);
        headerView.setOnClickListener(clickListener);
        findViewById(R.id.back_button).setOnClickListener(clickListener);
        findViewById(R.id.more_button).setOnClickListener(clickListener);
        pathText = findViewById(R.id.photo_path);
        indexText = findViewById(R.id.index_of_num);
        // The counter starts on the first page, so five items show "(1/5)".
        AppUtils.setTextSafe(indexText, "(1/" + items.size() + ")");
        infoView = findViewById(R.id.photo_info_view);
        infoText = findViewById(R.id.info_text);
        loadingView = findViewById(R.id.photo_loading_progress);
        pagerController = new PhotoPagerController();
        pagerController.viewPager = (PhotoViewPager) findViewById(R.id.player_viewpager);
        int pageMargin = (int) getResources().getDimension(R.dimen.player_photo_pager_margin);
        pagerController.viewPager.setPageMargin(pageMargin);
        // This first call passes the controller's earlier limit; the limit is then set to 1, so
        // one page on each side of the current page stays loaded.
        pagerController.viewPager.setOffscreenPageLimit(pagerController.offscreenPageLimit);
        pagerController.viewPager.addOnPageChangeListener(pagerController.pageChangeListener);
        pagerController.offscreenPageLimit = 1;
        pagerController.viewPager.setOffscreenPageLimit(1);
        pagerController.listener = new ConfirmListener(20, this);
        thumbView = findViewById(R.id.thumbnails_list_view);
        thumbView.setOnThumbnailTouchListener(thumbTouchListener);
        // The local category adapter is fetched here on the calling thread and handed to the
        // updater that TaskExecutor runs.
        final AppListAdapter adapter = ActionHandler.getInstance().getLocalCategory();
        TaskExecutor.execute(new PhotoBrowseUpdater(this, adapter));
    }

    @Override
    public final List getItems(ContentItem2 contentItem2) {
        boolean support = false;
        if (contentItem2 instanceof FileItem) {
            support = ContentTypeResolver.typeOf((FileItem) contentItem2) == ContentType.PHOTO;
        }
        if (!support) return null;
        ArrayList<Size> menuItems = new ArrayList<>();
        menuItems.add(new Size(5, R.string.common_operate_send));
        menuItems.add(new Size(12, R.string.common_operate_share));
        menuItems.add(new Size(13, R.string.photo_set_as_wallpaper));
        menuItems.add(new Size(6, R.string.invite_method_android_bluetooth));
        menuItems.add(new Size(3, R.string.common_menu_property));
        return menuItems;
    }

    /**
     * These ItemViewCallback hooks do nothing in this activity.
     */
    @Override
    public final void reset() {

    }

    @Override
    public final void attachView(View view, boolean z, ContentItem2 contentItem2) {
    }

    @Override
    public final void bindItem(ContentItem2 data, ItemContainer container) {
    }

    @Override
    public final void detachView(View view, boolean z, ItemContainer itemContainer) {
    }

    @Override
    public final void removeItem(ContentItem2 contentItem2) {
    }

    /**
     * The action id is mapped through StringUtils.ordinalOf before the switch, so the case numbers
     * are not the raw ids from getItems. Items that are not FileItems are ignored.
     */
    @Override
    public final void insertItem(int itemId, ContentItem2 contentItem2) {
        if (!(contentItem2 instanceof FileItem))
            return;
        switch (StringUtils.ordinalOf(itemId)) {
            case 2: {
                (new ContentPropertyDialogFragment(this, (FileItem) contentItem2)).show(getSupportFragmentManager(), "property");
                break;
            }
            case 4:
                TaskExecutor.postWithPoolNow(new SearchResultEvent(this, contentItem2));
                break;
            case 5: {
                FileItem fileItem = (FileItem) contentItem2;
                if (fileItem != null) {
                    // getDefaultAdapter returns null on devices without Bluetooth, so the send
                    // task is posted only when an adapter exists.
                    if (BluetoothAdapter.getDefaultAdapter() != null) {
                        TaskExecutor.postTaskNow(new DispatchTask2(fileItem, this));
                    }
                }
                break;
            }
            case 11: {
                SizeFormatter.shareItem(contentItem2);
                break;
            }
            case 12: {
                final FileItem fileItem = (FileItem) contentItem2;
                final String path = fileItem.path;
                // The wallpaper action re-checks the type from the file path and does nothing
                // unless it resolves to PHOTO.
                if (ContentTypeResolver.typeOfPath(path) != ContentType.PHOTO)
                    return;
                HashUtils.setAsWallpaper(this, StorageFile.fromPathOrUri(path));
                break;
            }
        }
    }

    /**
     * Opens the viewer on item, paging through photos (a list of FileItem); both are passed as
     * AppContext keys.
     */
    public static void start(android.content.Context context, java.util.List photos, FileItem item) {
        Intent intent = new Intent(context, PhotoBrowseActivity.class);
        // A container is made only for a non-empty list; otherwise onCreate falls back to a
        // one-item list holding just the item.
        if (photos != null && !photos.isEmpty()) {
            ItemContainer container = com.gallavik.xdrop.ApkUriProvider.newContainer(ContentType.PHOTO, "items", null, -1);
            // The photos are copied into a new ArrayList, so later changes to the caller's list do
            // not reach the container.
            container.setContents(null, new ArrayList(photos));
            intent.putExtra("key_selected_container", AppContext.putObject(container));
        }
        if (item != null) {
            intent.putExtra("key_selected_item", AppContext.putObject(item));
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
