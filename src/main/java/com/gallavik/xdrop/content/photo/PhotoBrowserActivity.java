/*
 * Shows a set of photos in a full-screen pager with a thumbnail strip and overlay bars. onCreate
 * decodes the selected container and item from JSON intent extras with ConfigCodec, builds
 * itemList from them, and wires the views, pager and listeners. loadContent runs a LoadAllTask
 * with the app-wide FileOperator. The top bar and the thumbnail strip slide in and out together,
 * and hideHandler's message 1 drives an auto-hide 3000 ms after the last restart. Photo items get
 * a fixed five-entry menu whose chosen action is dispatched in onMenuAction, and the system UI is
 * hidden again on each bar toggle and each focus gain.
 */
package com.gallavik.xdrop.content.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gallavik.player.photo.thumb.ThumbView;
import com.gallavik.xdrop.AppComponents;
import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.BrowserFileType;
import com.gallavik.xdrop.BrowserItem;
import com.gallavik.xdrop.ClickListener;
import com.gallavik.xdrop.ConfigCodec;
import com.gallavik.xdrop.FileContainer;
import com.gallavik.xdrop.FileOperator;
import com.gallavik.xdrop.FileTypeResolver;
import com.gallavik.xdrop.HideHandler;
import com.gallavik.xdrop.HideTask;
import com.gallavik.xdrop.ItemActionListener;
import com.gallavik.xdrop.ItemOpener;
import com.gallavik.xdrop.LoadAllTask;
import com.gallavik.xdrop.MenuAction;
import com.gallavik.xdrop.MenuEntry;
import com.gallavik.xdrop.PageListener;
import com.gallavik.xdrop.PageListenerImpl;
import com.gallavik.xdrop.PageSelectedListener;
import com.gallavik.xdrop.PagerHelper;
import com.gallavik.xdrop.PathUtils;
import com.gallavik.xdrop.PhotoItem;
import com.gallavik.xdrop.PropertyDialog;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SendTask;
import com.gallavik.xdrop.StringFormat;
import com.gallavik.xdrop.ThreadPolicy;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.ThumbTouchListener;
import com.gallavik.xdrop.ThumbTouchListenerImpl;
import com.gallavik.xdrop.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowserActivity extends BaseActivity implements ItemActionListener {
    public PhotoItem selectedItem;
    public FileContainer selectedContainer;
    /**
     * Raw list holding either every item of the selected container or just the selected item; the
     * counter text is sized from it.
     */
    public List itemList;
    public View topBar;
    public ThumbView thumbView;
    public View bottomBar;
    public View sideBar;
    public TextView titleText;
    public TextView counterText;
    public TextView dateText;
    public PagerHelper pagerHelper;
    /**
     * Field initialisers run before the constructor body, so both objects exist before onCreate
     * wires any view to them.
     */
    public View.OnClickListener clickListener = (View.OnClickListener)new ClickListener(this);
    public Handler hideHandler = (Handler)new HideHandler(this);
    public PageListener pageListener;
    public ThumbTouchListener thumbTouchListener;
    
    public PhotoBrowserActivity() {
        this.pageListener = (PageListener)new PageListenerImpl(this);
        this.thumbTouchListener = (ThumbTouchListener)new ThumbTouchListenerImpl(this);
    }

    public static void openItemFor(PhotoBrowserActivity activity, PhotoItem item) {
        activity.openItem(item);
    }

    public static void hideBarsFor(PhotoBrowserActivity activity) {
        activity.hideBars();
    }

    /**
     * Removing every queued message 1 before posting leaves a single pending hide, 3000 ms after
     * the latest call; calls at 0 ms and 2000 ms hide the bars at 5000 ms.
     */
    public static void restartHideTimer(PhotoBrowserActivity activity) {
        activity.hideHandler.removeMessages(1);
        activity.hideHandler.sendEmptyMessageDelayed(1, 3000L);
    }
    
    @Override
    public boolean isEditable() {
        return false;
    }
    
    @Override
    public void loadContent() {
        FileOperator fileOperator = AppComponents.getInstance().getFileOperator();
        ThreadUtils.runWithPolicy(ThreadPolicy.MULTIPLE, new LoadAllTask(this, fileOperator));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initWindow();
        this.setRequestedOrientation(4);
        this.setContentView(R.layout.activity_photo_content);
        Intent intent = this.getIntent();
        String selectedContainerJson = intent.getStringExtra("key_selected_container");
        String selectedItemJson = intent.getStringExtra("key_selected_item");
        // Each extra is optional; a missing extra leaves its field null.
        if (selectedContainerJson != null) {
            this.selectedContainer = (FileContainer)ConfigCodec.decode(selectedContainerJson);
        }
        if (selectedItemJson != null) {
            this.selectedItem = (PhotoItem)ConfigCodec.decode(selectedItemJson);
        }
        this.itemList = new ArrayList();
        // A decoded container supplies the whole list; without one the list holds only the
        // selected item.
        if (this.selectedContainer != null) {
            this.itemList.addAll(this.selectedContainer.getItems());
        }
        else {
            this.itemList.add(this.selectedItem);
        }
        (this.topBar = findViewById(R.id.toolbar_container)).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_back).setOnClickListener(this.clickListener);
        findViewById(R.id.btn_more).setOnClickListener(this.clickListener);
        this.titleText = (TextView)findViewById(R.id.photo_name);
        this.counterText = (TextView)findViewById(R.id.photo_count);
        // The counter starts at the first position; with 12 items it reads "(1/12)".
        ViewUtils.setText(this.counterText, StringFormat.newBuilder("(1/").append(this.itemList.size()).append(")").toString());
        this.sideBar = findViewById(R.id.bottom_container);
        this.dateText = (TextView)findViewById(R.id.photo_timestamp);
        this.bottomBar = findViewById(R.id.bottom_toolbar);
        (this.pagerHelper = new PagerHelper()).attach(this);
        // The offscreen limit of 1 keeps one page built on each side of the current one; the value
        // is stored on the helper and then passed to the pager.
        this.pagerHelper.offscreenLimit = 1;
        this.pagerHelper.pager.setOffscreenPageLimit(this.pagerHelper.offscreenLimit);
        this.pagerHelper.listener = new PageSelectedListener(this);
        (this.thumbView = (ThumbView)findViewById(R.id.scroller)).setOnThumbnailTouchListener(this.thumbTouchListener);
    }

    @Override
    public void onItemClick(BrowserItem browserItem) {
    }

    @Override
    public void onItemOpen(BrowserItem browserItem, FileContainer fileContainer) {
    }

    @Override
    public List getMenuEntries(BrowserItem browserItem) {
        // Entries are offered only for a PhotoItem whose resolved type is PHOTO; for anything else
        // the method returns null, so callers must handle a null list.
        if (browserItem instanceof PhotoItem && FileTypeResolver.typeOf((PhotoItem)browserItem) == BrowserFileType.PHOTO) {
            List list = (List)new ArrayList();
            list.add(new MenuEntry(MenuAction.INTERNAL_SEND, R.string.action_send_internal, true));
            list.add(new MenuEntry(MenuAction.SHARE, R.string.action_share, true));
            list.add(new MenuEntry(MenuAction.WALLPAPER, R.string.action_set_wallpaper, true));
            list.add(new MenuEntry(MenuAction.BT_SEND, R.string.action_send, true));
            list.add(new MenuEntry(MenuAction.PROPERTY, R.string.action_property, true));
            return list;
        }
        return null;
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onContainerChecked(View view, boolean b, FileContainer fileContainer) {
    }

    @Override
    public void onItemChecked(View view, boolean b, BrowserItem browserItem) {
    }

    @Override
    public void onMenuAction(MenuAction value, BrowserItem currentItem) {
        // Non-photo items return early, which makes the PhotoItem casts in each case hold.
        if (!(currentItem instanceof PhotoItem)) {
            return;
        }
        // cases are positions within MenuAction
        switch (value.ordinal()) {
            case 2: {
                new PropertyDialog(this, (PhotoItem)currentItem).showDialog(this.getSupportFragmentManager(), "property");
                break;
            }
            case 12: {
                // The wallpaper is set only when the path resolves to the PHOTO type; otherwise
                // this action does nothing.
                final String path = ((PhotoItem)currentItem).getPath();
                if (FileTypeResolver.typeOfPath(path) == BrowserFileType.PHOTO) {
                    AppText.setWallpaper(this, PathUtils.resolve(path));
                    break;
                }
                break;
            }
            case 4: {
                // Sending is posted through ThreadUtils.post as a SendTask, while the
                // internal-send and share cases call AppText directly. Ordinals without a case
                // leave the switch with no effect.
                ThreadUtils.post(new SendTask(this, currentItem));
                break;
            }
            case 11: {
                AppText.sendInternal(currentItem);
                break;
            }
            case 5: {
                AppText.shareItem(this, (PhotoItem)currentItem);
                break;
            }
        }
    }

    public final void openItem(PhotoItem item) {
        // A new ItemOpener bound to this activity is created for every open.
        new ItemOpener(this).open(this, item);
    }

    public final void showBars(final boolean b) {
        // The views are made visible before the 250 ms animation restores the offset and opacity
        // that hideBars changed.
        this.thumbView.setVisibility(0);
        this.thumbView.postInvalidate();
        this.topBar.setVisibility(0);
        this.thumbView.animate().setDuration(250L).translationY(0.0f).alpha(1.0f).start();
        this.topBar.animate().setDuration(250L).translationY(0.0f).alpha(1.0f).start();
        // The auto-hide is restarted only when b is true, using the same 3000 ms as
        // restartHideTimer; with false no new timer is queued, though an already pending hide
        // still fires.
        if (b) {
            this.hideHandler.removeMessages(1);
            this.hideHandler.sendEmptyMessageDelayed(1, 3000L);
        }
        this.hideSystemUi();
    }
    
    public final void hideBars() {
        // Each bar fades while sliding off by its own height, the strip downward and the top bar
        // upward; a strip 300 px tall ends at translationY 300.
        this.thumbView.animate().setDuration(250L).alpha(0.0f).translationY((float)this.thumbView.getHeight()).start();
        this.topBar.animate().setDuration(250L).alpha(0.0f).translationY((float)(-this.topBar.getHeight())).start();
        // HideTask is delayed by the same 250 ms as the animations, so it runs once they have had
        // time to finish.
        ThreadUtils.runDelayed(new HideTask(this), 250L);
        this.hideSystemUi();
    }
    
    public final void hideSystemUi() {
        final Window window = this.getWindow();
        // Without a window there is nothing to update, so the call is skipped.
        if (window == null) {
            return;
        }
        // immersive full screen with status and navigation bars hidden
        window.getDecorView().setSystemUiVisibility(3846);
    }
    
    @Override
    public void onWindowFocusChanged(final boolean b) {
        super.onWindowFocusChanged(b);
        // The flags are reapplied each time the window gains focus; losing focus changes nothing.
        if (b) {
            this.hideSystemUi();
        }
    }
}
