/*
 * Full-screen video player screen. start packs the selected item and its container as JSON extras.
 * onCreate decodes them, falls back to a one-item container when none is usable, wires the title
 * bar, speed list, playlist and player view listeners, then queues VideoStartPlayTask. When a file
 * cannot be played here, or the player reports an error, the screen finishes and hands the file to
 * an external app through a VIEW intent. Lifecycle calls go to the player view: start and stop
 * playback, release on destroy, hide controls on resume.
 */
package com.gallavik.player.video;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavik.xdrop.VideoPanelStateListener;
import com.gallavik.xdrop.VideoRotateListener;
import com.gallavik.xdrop.VideoSpeedAdapter;
import com.gallavik.xdrop.VideoStartPlayTask;
import com.gallavik.xdrop.content.browser.BrowserView;
import com.gallavik.xdrop.NoPlayerFoundTask;
import com.gallavik.xdrop.VideoPrevClickListener;
import com.gallavik.xdrop.VideoNextClickListener;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.VideoSpeedChangeTask;
import com.gallavik.xdrop.VideoMenuClickListener;
import com.gallavik.xdrop.VideoActivityStatusListener;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.FileContainer;
import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.DensityUtil;
import com.gallavik.xdrop.ContentItem;
import com.gallavik.xdrop.VideoPlayStatusListener;
import com.gallavik.xdrop.AppText;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.ItemCollector;
import com.gallavik.xdrop.AppListAdapter;
import com.gallavik.xdrop.StorageFile;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.VideoPlaylistItemListener;
import com.gallavik.xdrop.VideoPlaylistAdapter;
import com.gallavik.xdrop.VideoSpeedItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoPlayerActivity extends BaseActivity {
    /**
     * Position of selectedItem in the container's items; decides which navigation buttons show.
     */
    public int selectedIndex;
    public int itemCount;
    public ContentItem selectedItem;
    public FileContainer itemContainer;
    public View titleBar;
    public TextView titleText;
    public BrowserView playlistView;
    public TextView speedLabel;
    public ListView speedList;
    public View speedView;
    /**
     * Multipliers shown in the speed list through VideoSpeedAdapter.
     */
    public Float[] speedOptions = {0.75F, 1.0F, 1.25F, 1.5F, 1.75F, 2.0F};
    public VideoPlayerStandardView playerView;
    public VideoPlaylistAdapter playlistAdapter;
    /**
     * Simple class name of the starting context, or UnKnown when the extra is empty.
     */
    public String portalFrom;
    public android.view.View.OnClickListener prevListener = new VideoPrevClickListener(this);
    public android.view.View.OnClickListener nextListener = new VideoNextClickListener(this);
    public android.view.View.OnClickListener menuListener = new VideoMenuClickListener(this);
    public VideoPlayStatusListener statusListener = new VideoActivityStatusListener(this);
    public VideoPlaylistItemListener playlistListener = new VideoPlaylistItemListener(this);

    /**
     * The extras use the keys that onCreate reads back, and portal_from records the caller's
     * simple class name.
     */
    public static void start(Context context, String selectedJson, String containerJson)
    {
        Intent intent = new Intent(context, com.gallavik.player.video.VideoPlayerActivity.class);
        intent.putExtra("key_selected_item", selectedJson);
        intent.putExtra("key_selected_container", containerJson);
        intent.putExtra("portal_from", context.getClass().getSimpleName());
        context.startActivity(intent);
    }

    /**
     * Runs VideoSpeedChangeTask through ThreadUtils, passing speedIndex before itemIndex to its
     * constructor.
     */
    public final void applySpeed(int itemIndex, int speedIndex)
    {
        ThreadUtils.execute(new VideoSpeedChangeTask(this, speedIndex, itemIndex));
    }

    // Immersive fullscreen: hide the status and navigation bars
    public void hideSystemUi()
    {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();

        // Combines SYSTEM_UI_FLAG_HIDE_NAVIGATION (2), FULLSCREEN (4), LAYOUT_STABLE (256),
        // LAYOUT_HIDE_NAVIGATION (512), IMMERSIVE (2048) and LAYOUT_FULLSCREEN (1024) into 3846;
        // the layout flags keep content sized as if the bars were hidden, so it does not jump when
        // they reappear.
        int h = 2;
        int i = 4;
        int j = h | i;

        h = 256;
        j |= h;

        h = 512;
        j |= h;

        i = 2048;
        j |= i;

        h = 1024;
        j |= h;

        decorView.setSystemUiVisibility(j);
    }

    @Override
    public boolean isFeatureEnabled() {
        return false;
    }

    /**
     * Static handler for player errors; the uri and throwable are ignored and the file always goes
     * to an external player.
     */
    public static void onPlayError(VideoPlayerActivity activity, String uri, Throwable ex) {
        activity.openInExternalPlayer();
    }

    /**
     * Three cases go to the external player: an empty path, a file that does not exist, or a
     * zero-length file. Each sets path to null so the check that follows returns without playing;
     * otherwise the label resets to 1.0X before playUrl runs with the given speed index.
     */
    public final void playItem(ContentItem item, int speedIndex) {
        String path = AppText.getPath(item);
        if (TextUtils.isEmpty(path)) {
            openInExternalPlayer();
            path = null;
        } else {
            StorageFile fileItem = StorageFile.fromPathOrUri(path);
            if (!fileItem.exists()) {
                openInExternalPlayer();
                path = null;
            } else {
                long size = fileItem.length2();
                if (size == 0L) {
                    openInExternalPlayer();
                    path = null;
                }
            }
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        speedLabel.setText("1.0X");
        playerView.playUrl(path, speedIndex);
    }

    /**
     * finish runs first, so this screen closes whether or not an app is found; the file opened is
     * selectedItem's, not necessarily the item just tried in playItem.
     */
    public final void openInExternalPlayer() {
        finish();
        String path = AppText.getPath(selectedItem);
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            StorageFile fileItem = StorageFile.fromPathOrUri(path);
            intent.setDataAndType(AppText.toShareUri(this, fileItem.getUri()), "video/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From API 24 the share URI is sent with read and write grant flags so the receiving
            // app can open it.
            if (Build.VERSION.SDK_INT >= 24) {
                int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                intent.addFlags(flags);
            }
            startActivity(intent);
        }
        catch (ActivityNotFoundException ex) {
            // Only ActivityNotFoundException is caught; it runs NoPlayerFoundTask, and any other
            // exception propagates.
            ThreadUtils.execute(new NoPlayerFoundTask());
        }
    }

    /**
     * 4 hides (INVISIBLE) and 0 shows: prev is hidden at index 0 and next at itemCount - 1, so a
     * single-item list hides both. If indexOf found no match, selectedIndex is -1 and prev stays
     * visible.
     */
    public final void updateNavButtons() {
        android.view.View buttonView = playerView.findViewById(R.id.video_player_prev);
        buttonView.setVisibility(selectedIndex == 0 ? 4 : 0);
        buttonView = playerView.findViewById(R.id.video_player_next);
        buttonView.setVisibility(selectedIndex == itemCount - 1 ? 4 : 0);
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        // Recomputes the video size after rotation or other configuration changes; playerView is
        // null if onCreate stopped early.
        super.onConfigurationChanged(config);
        if (playerView != null) {
            playerView.resetVideoSize();
        }
    }

    @Override
    public void onCreate(Bundle arg) {
        super.onCreate(arg);
        // Keeps the screen on and hides the status bar for the whole session.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(2131361954);
        Intent intent = getIntent();
        // res stays true only when the selected-item JSON decodes to a ContentItem; otherwise the
        // activity finishes without building any UI.
        boolean res = true;
        if (intent == null) {
            portalFrom = "UnKnown";
        } else {
            portalFrom = intent.getStringExtra("portal_from");
            if (DensityUtil.isEmpty(portalFrom)) {
                portalFrom = "UnKnown";
            }
        }
        String json = intent.getStringExtra("key_selected_item");
        if (TextUtils.isEmpty(json)) {
            res = false;
        } else {
            Object obj = AppContext.getObject(json);
            selectedItem = (ContentItem) obj;
            if (selectedItem == null) {
                res = false;
            } else {
                json = intent.getStringExtra("key_selected_container");
                if (!TextUtils.isEmpty(json)) {
                    obj = AppContext.getObject(json);
                    itemContainer = (FileContainer) obj;
                }
                // Without a usable container, play the single selected item
                if (itemContainer == null || itemContainer.getItems().isEmpty()) {
                    // The new container takes the item's type and a fresh ItemCollector, and
                    // receives the item through addItems with a null first list.
                    ItemCollector collector = new ItemCollector();
                    itemContainer = new FileContainer(selectedItem.getType(), collector);
                    List files = new ArrayList();
                    files.add(selectedItem);
                    List loadedFiles = null;
                    itemContainer.addItems(loadedFiles, files);
                }
                List files = itemContainer.getItems();
                // indexOf relies on ContentItem equality between the decoded item and the
                // container's items.
                int index = files.indexOf(selectedItem);
                selectedIndex = index;
                index = itemContainer.getItemCount();
                itemCount = index;
            }
        }

        if (res) {
            // menuListener serves the playlist button, the speed label and, when a playlist
            // exists, speedView.
            titleBar = findViewById(R.id.video_player_title_bar);
            TextView titleView = (TextView) titleBar.findViewById(R.id.video_player_title);
            titleText = titleView;
            View menuButton = titleBar.findViewById(R.id.video_player_playlist_button);
            View.OnClickListener listener = menuListener;
            menuButton.setOnClickListener(listener);
            titleView = (TextView) findViewById(R.id.video_player_speed);
            speedLabel = titleView;
            titleView = speedLabel;
            listener = menuListener;
            titleView.setOnClickListener(listener);
            ListView listView = (ListView) findViewById(R.id.video_player_speed_list);
            speedList = listView;
            Float[] speedOptions = this.speedOptions;
            List items = Arrays.asList(speedOptions);
            listView = speedList;
            listView.setAdapter(new VideoSpeedAdapter(this, items));
            listView = speedList;
            listView.setOnItemClickListener(new VideoSpeedItemClickListener(this));

            playlistView = (BrowserView) findViewById(R.id.video_player_playlist);
            String color = "#cc191919";
            playlistView.setBrowserBackground(color);
            // Playlist and speed view start GONE (8).
            playlistView.setVisibility(8);
            speedView = findViewById(R.id.video_player_speed_view);
            speedView.setVisibility(8);
            String title = selectedItem.getName();
            titleText.setText(title);
            ActionHandler app = ActionHandler.getInstance();
            AppListAdapter operator = app.getLocalCategory();
            // The playlist is built only when ActionHandler has a local category and the container
            // has items; only then is speedView shown and made clickable.
            if (operator != null && itemContainer != null) {
                List files = itemContainer.getItems();
                if (!files.isEmpty()) {
                    speedView.setVisibility(0);
                    speedView.setOnClickListener(menuListener);
                    files = itemContainer.getItems();
                    playlistAdapter = new VideoPlaylistAdapter(this, files);
                    playlistAdapter.selectedItem = selectedItem;
                    playlistAdapter.listener = playlistListener;
                    VideoPlaylistAdapter playlistAdapter = this.playlistAdapter;
                    playlistView.setListData(playlistAdapter, operator, itemContainer.getCreator());
                }
            }

            playerView = (VideoPlayerStandardView) findViewById(R.id.video_player_view);
            playerView.setPanelStateChangedListener(new VideoPanelStateListener(this));

            playerView.setOnRotateChangedListener(new VideoRotateListener(this));

            playerView.setOnPlayStatusChangedListener(statusListener);

            // set nav
            int navButtonId = R.id.video_player_prev;
            View prevButton = playerView.findViewById(navButtonId);
            android.view.View.OnClickListener navListener = prevListener;
            prevButton.setOnClickListener(navListener);

            navButtonId = R.id.video_player_next;
            View nextButton = playerView.findViewById(navButtonId);
            navListener = nextListener;
            nextButton.setOnClickListener(navListener);

            updateNavButtons();

            // play
            ThreadUtils.execute(new VideoStartPlayTask(this));
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Player resources are released before the superclass tears down.
        VideoPlayerBaseView playerView = this.playerView;
        if (playerView != null) {
            playerView.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open playlist first, then an open speed list, and volume keys adjust
        // through the player view. Handled keys return true, so the default handling, including
        // the system volume change, does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && playlistView != null  && playlistView.getVisibility() == View.VISIBLE) {
            ViewUtils.hide(playlistView);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && speedList != null  && speedList.getVisibility() == View.VISIBLE) {
            ViewUtils.hide(speedList);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP && playerView != null) {
            playerView.adjustVolume(true);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && playerView != null) {
            playerView.adjustVolume(false);
        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            // Controls are hidden on every resume.
            playerView.toggleControls(false);
        }
    }

    @Override
    public void onStart() {
        VideoPlayerBaseView playerView = this.playerView;
        if (playerView != null) {
            // Playback starts before super.onStart and stops before super.onStop; both are skipped
            // when onCreate never set the player view.
            playerView.startPlayback();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        VideoPlayerBaseView playerView = this.playerView;
        if (playerView != null) {
            playerView.stopPlayback();
        }
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags whenever focus returns, because the system can clear them
        // once the bars are revealed.
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
