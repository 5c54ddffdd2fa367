/*
 * Shows, in a dialog, the content a peer shares for one content type, and lets the user pick items
 * to download once the peer has accepted. onCreateView picks an adapter by the ordinal of the
 * content type and builds a group tree from peerData. Apps are split into update and uninstall
 * groups, while music and movies go into one group. It hands the tree to the browser, then hides
 * the browser, button and line until updateState sees the accepted state. peerData.shareState
 * drives the info text through updateState and refreshData, and every selection callback
 * recomputes the download button's enabled flag from getSelectedItems. peerData must be set before
 * the view is created.
 */
package com.gallavik.xdrop.trans.session.peerdata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gallavik.xdrop.R;
import com.gallavik.xdrop.BaseExpandAdapter;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.ApkStorage;
import com.gallavik.xdrop.ItemViewCallback;
import com.gallavik.xdrop.ShareUserModel;
import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.content.browse.BrowseView;
import com.gallavik.xdrop.ItemContainer;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.AppQuery;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.UiTask;
import com.gallavik.xdrop.PinnedExpandAdapter;
import com.gallavik.xdrop.ExpandAdapter2;
import com.gallavik.xdrop.ViewModeListener;
import com.gallavik.xdrop.AppExpandAdapter;
import com.gallavik.xdrop.SharePeerController;
import com.gallavik.xdrop.DeviceType;
import com.gallavik.xdrop.DisplayUtils;
import com.gallavik.xdrop.AvatarUtils;
import com.gallavik.xdrop.ContentItem2;
import com.gallavik.xdrop.PeerRegistry;
import com.gallavik.xdrop.widget.PinnedExpandView;

import java.util.ArrayList;
import java.util.List;

public class PeerDataFragment extends BaseDialogFragment implements ItemViewCallback, ViewModeListener {

    /**
     * Fixed at construction; it selects the adapter, how the items are grouped and which rejected
     * or tips text is shown.
     */
    public final ContentType shareType;
    /**
     * Read without a null check in onCreateView, so it must be assigned before the view is
     * created.
     */
    public ShareUserModel peerData;

    public BrowseView browser;
    public View lineView;
    public TextView infoText;
    public TextView downloadButton;
    public AppQuery expandHandler;

    public PeerDataFragment(FragmentActivity activity, ContentType type) {
        super(activity);
        shareType = type;
    }

    /**
     * The download button's clicks are routed through this dispatcher.
     */
    public final ClickDispatcher clickListener = new ClickDispatcher(15, this);

    @Override
    public final int getLayoutId() {
        return R.layout.share_session_peerdata_fragment;
    }

    @Override
    public final int getDialogWidth() {
        // For example, a 1080 px screen with a 30 px common_10 gives 1080 - 60 = 1020 px; the same
        // width also sets the app grid's column count below.
        int screenW = DisplayUtils.getScreenWidth();
        int margin = activity.getResources()
                .getDimensionPixelSize(R.dimen.common_10) * 2;
        return screenW - margin;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        var view = super.onCreateView(inflater, container, savedInstanceState);

        // The avatar and title are filled only when the registry knows the peer; otherwise the
        // layout's defaults stay.
        var d = PeerRegistry.findPeer(peerData.shareUserId);
        if (d != null) {
            var icon = (ImageView) view.findViewById(R.id.header);
            AvatarUtils.loadAvatarOrDefault(activity, d, icon);
            ((TextView) view.findViewById(R.id.title)).setText(d.name);
        }

        infoText = view.findViewById(R.id.info);

        downloadButton = view.findViewById(R.id.btn_download);
        downloadButton.setOnClickListener(clickListener);
        // Disabled until at least one item is picked; the selection callbacks below turn it on.
        downloadButton.setEnabled(false);
        lineView = view.findViewById(R.id.line);
        browser = view.findViewById(R.id.browser_view);
        browser.setOperateListener(this);
        browser.setCallerHandleItemOpen(true);

        BaseExpandAdapter adapter;
        // The branches depend on the declaration order of ContentType: reordering the enum changes
        // which adapter each type gets, and ordinal 3 or anything above 5 falls to the last
        // branch.
        int ordinal = shareType.ordinal();
        if (ordinal == 0) {
            adapter = new PinnedExpandAdapter(activity, (PinnedExpandView) null, (List) new ArrayList<>());
        } else if (ordinal == 1 || ordinal == 2) {
            adapter = new ExpandAdapter2(activity, null, new ArrayList<>());
        } else if (ordinal == 4 || ordinal == 5) {
            AppExpandAdapter grid = new AppExpandAdapter(activity, null, new ArrayList<>());
            adapter = grid;
            int w = getDialogWidth();
            // For example, 1020 / 200 gives 5 columns; an item wider than the dialog still gets 1
            // column through the max.
            grid.columnCount = Math.max(1, w / grid.itemWidth);
        } else {
            PinnedExpandAdapter pinned = new PinnedExpandAdapter(activity, null, null, new ArrayList<>());
            adapter = pinned;
            Context context = adapter.context;
            // Phones use 4 columns, larger devices one column per 150dp of width
            int columns = 4;
            if (DisplayUtils.getDeviceType(context) != DeviceType.DEVICE_PHONE) {
                // For example, at density 2.0 a cell is 300 px, so a 1600 px display gets 1600 /
                // 300 = 5 columns; the cellWidth check keeps a zero density from dividing by zero.
                int cellWidth = (int) (context.getResources().getDisplayMetrics().density * 150.0F);
                if (cellWidth > 0) {
                    columns = DisplayUtils.getDisplayWidth(context) / cellWidth;
                }
            }
            pinned.spanCount = columns;
            // Must follow the spanCount assignment so the adapter applies the new count.
            adapter.applySpanCount();
        }
        // The adapter itself is not put into selection mode; picks are read back through
        // ApkStorage.isSelected in getSelectedItems.
        adapter.selectable = false;
        adapter.shareLink = peerData.shareLink;

        ItemContainer groups;
        switch (shareType) {
            case APP: {
                // The root group is keyed by the peer's shareUserId; each subgroup takes the
                // groupId of its first item and is added only when its list is non-empty.
                peerData.group = ShareUserModel.createGroup(peerData.shareUserId, ContentType.APP, "app");
                var updateApps = peerData.firstUserList;
                if (updateApps.size() > 0) {
                    peerData.addUsersToGroup(ShareUserModel.createGroup(((FileItem) updateApps.get(0)).groupId, ContentType.APP,
                            peerData.context.getString(R.string.share_session_request_app_group_update)), updateApps);
                }
                var uninstallApps = peerData.secondUserList;
                if (uninstallApps.size() > 0) {
                    peerData.addUsersToGroup(ShareUserModel.createGroup(((FileItem) uninstallApps.get(0)).groupId, ContentType.APP,
                            peerData.context.getString(R.string.share_session_request_app_group_uninstall)), uninstallApps);
                }
                groups = peerData.group;
                break;
            }
            case MUSIC: {
                peerData.group = ShareUserModel.createGroup(peerData.shareUserId, ContentType.MUSIC, "music");
                var items = peerData.allUsers;
                if (items.size() > 0) {
                    peerData.addUsersToGroup(ShareUserModel.createGroup(((FileItem) items.get(0)).groupId, ContentType.MUSIC,
                            peerData.context.getString(R.string.common_content_musics)), items);
                }
                groups = peerData.group;
                break;
            }
            case MOVIE: {
                peerData.group = ShareUserModel.createGroup(peerData.shareUserId, ContentType.MOVIE, "movie");
                var items = peerData.allUsers;
                if (items.size() > 0) {
                    peerData.addUsersToGroup(ShareUserModel.createGroup(((FileItem) items.get(0)).groupId, ContentType.MOVIE,
                            peerData.context.getString(R.string.common_content_movies)), items);
                }
                groups = peerData.group;
                break;
            }

            default:
                // Other types get an empty root with an empty id and title, so the browser
                // receives whatever containers a fresh group holds.
                groups = ShareUserModel.createGroup("", shareType, "");
                break;
        }

        browser.setExpandData(adapter, peerData.shareLink, groups.containers, true);
        browser.setExpandType(3);
        // Everything below the info text stays hidden until updateState sees state 4.
        browser.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);

        // No delayed task here, so the waiting or rejected text shows at once; an already accepted
        // peer re-shows the hidden views.
        updateState(false);

        return view;
    }

    @Override
    public final void onDestroyView() {
        // Clears the controller's back reference so later peer updates no longer reach this
        // destroyed view.
        if (expandHandler != null) {
            ((SharePeerController) expandHandler.controller).peerDataFragment = null;
        }
        if (browser != null) {
            browser.clear();
        }
        super.onDestroyView();
    }


    /**
     * Only the items the user picked are counted, taken from allUsers whatever the type. An empty
     * result keeps the download button disabled.
     */
    public final ArrayList getSelectedItems() {
        // For APP the groups are built from firstUserList and secondUserList, yet the picks are
        // still read from allUsers.
        ArrayList<FileItem> items = peerData.allUsers;
        var out = new ArrayList();
        for (FileItem f : items) {
            if (ApkStorage.isSelected(f)) {
                out.add(f);
            }
        }
        return out;
    }

    /**
     * The structural ItemViewCallback hooks do nothing here and getItems returns null; the item
     * tree is only set in onCreateView.
     */
    @Override
    public final void reset() {

    }

    @Override
    public final void insertItem(int pos, ContentItem2 item) {

    }

    @Override
    public final void bindItem(ContentItem2 item, ItemContainer group) {

    }

    @Override
    public final void removeItem(ContentItem2 item) {

    }

    @Override
    public final List getItems(ContentItem2 item) {
        return null;
    }

    /** The asked items went to the engine: the picks are cleared and the dialog closes. */
    public final void finishSelection() {
        if (browser != null) {
            browser.clearSelection();
        }
        dismissSafely();
    }

    /** Shows the peer's answer again and redraws the shared items once they are allowed. */
    public final void refreshData() {
        // updateState writes to views, so nothing runs before the view exists or without peerData.
        if (getView() == null || peerData == null) {
            return;
        }
        updateState(false);
        // Only the accepted state shows the browser, so it is redrawn only then.
        if (peerData.shareState == 4 && browser != null) {
            browser.refresh();
        }
    }

    /**
     * States other than 2, 3 and 4 leave the text and views unchanged, and any type other than APP
     * or MUSIC gets the movie texts. With scheduleReset, UiTask 13 is posted 2000 ms later
     * whatever the state.
     */
    public final void updateState(boolean scheduleReset) {
        // 2: waiting for the peer, 3: rejected, 4: accepted
        int state = peerData.shareState;
        if (state == 2) {
            infoText.setText(R.string.share_session_request_wait);

        } else if (state == 3) {
            int id;
            if (shareType == ContentType.APP) id = R.string.share_session_request_app_rejected;
            else if (shareType == ContentType.MUSIC) id = R.string.share_session_request_music_rejected;
            else id = R.string.share_session_request_movie_rejected;
            infoText.setText(id);

        } else if (state == 4) {
            // This method never hides these views again once the peer has accepted.
            browser.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);

            int id;
            if (shareType == ContentType.APP) id = R.string.share_session_request_app_tips;
            else if (shareType == ContentType.MUSIC) id = R.string.share_session_request_music_tips;
            else id = R.string.share_session_request_movie_tips;
            infoText.setText(id);

            downloadButton.setEnabled(!getSelectedItems().isEmpty());
        }

        if (scheduleReset) {
            TaskExecutor.executeDelayed(new UiTask(13, this), 2000L);
        }
    }

    @Override
    public final void attachView(View view, boolean selectable, ContentItem2 item) {
        // The button is assigned only in onCreateView, so a callback before that point is ignored.
        if (downloadButton != null)
            downloadButton.setEnabled(!getSelectedItems().isEmpty());
    }

    @Override
    public final void detachView(View view, boolean selectable, ItemContainer group) {
        if (downloadButton != null)
            downloadButton.setEnabled(!getSelectedItems().isEmpty());
    }

    // The browser reports picks through ViewModeListener; they update the download button the
    // same way as the attach and detach callbacks.
    @Override
    public final void onItemClick(View view, boolean selected, ContentItem2 item) {
        attachView(view, selected, item);
    }

    @Override
    public final void detach(View view, boolean selected, ItemContainer container) {
        detachView(view, selected, container);
    }

    /**
     * The type and count are ignored; only the button's enabled flag is refreshed.
     */
    @Override
    public final void onContentType(ContentType type, int count) {
        onSelectionChanged();
    }

    @Override
    public final void onSelectionChanged() {
        if (downloadButton != null)
            downloadButton.setEnabled(!getSelectedItems().isEmpty());
    }
}
