/*
 * Lists history sessions in a pinned expandable list, with a loading view, an empty-state view
 * and, for the all-files case, a summary header of sent and received traffic. onViewCreated reads
 * the device id argument, wires the views and binds a SessionAdapter created with this fragment as
 * its callback. Row events reach onEvent, which unwraps the row's item into a ContactItem for
 * handleAction. There the action's ordinal picks open, remove, unpin, pin or toggling a menu
 * dialog. Loading and reloading post runnables after one second, and setContentVisible swaps list
 * and empty view and, through the listener, enables the host's toolbar image.
 */
package com.gallavik.xdrop.history.session;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.BaseFragment;
import com.gallavik.xdrop.ContactItem;
import com.gallavik.xdrop.MediaItem;
import com.gallavik.xdrop.MenuCallback;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SessionActionType;
import com.gallavik.xdrop.SessionAdapter;
import com.gallavik.xdrop.SessionAdapterBase;
import com.gallavik.xdrop.SessionClickListener;
import com.gallavik.xdrop.SessionInitRunnable;
import com.gallavik.xdrop.SessionItemAction;
import com.gallavik.xdrop.SessionListener;
import com.gallavik.xdrop.SessionMenuDialog;
import com.gallavik.xdrop.SessionReloadRunnable;
import com.gallavik.xdrop.SessionRow;
import com.gallavik.xdrop.ListItem;
import com.gallavik.xdrop.ItemView;
import com.gallavik.xdrop.ThreadUtils;
import com.gallavik.xdrop.TrafficStats;
import com.gallavik.xdrop.TransferDirection;
import com.gallavik.xdrop.ViewUtils;
import com.gallavik.xdrop.widget.PinnedExpandableView;

/**
 * History session view fragment
 */
public class HistorySessionFragment extends BaseFragment {

    /**
     * Set by the host activity; null when the host never set it, a case setContentVisible checks
     * for.
     */
    public SessionListener listener;

    public PinnedExpandableView listView;
    public View loadingView;
    public View emptyView;

    /**
     * Null or empty means all files are shown and the summary header is added.
     */
    public String deviceId;

    /**
     * Created at field initialization, before any view exists, and later attached to the empty
     * view's bottom area.
     */
    public View.OnClickListener emptyClickListener = new SessionClickListener(this);

    /**
     * Static accessors expose the base-class activity and adapter to helper classes; the three
     * adapter accessors return the same object.
     */
    public static BaseActivity getHostActivity(HistorySessionFragment fragment) {
        return fragment.activity;
    }

    public static SessionAdapterBase getAdapter(HistorySessionFragment fragment) {
        return fragment.adapter;
    }

    public static SessionAdapterBase getSessionAdapter(HistorySessionFragment fragment) {
        return fragment.adapter;
    }

    public static SessionAdapterBase getCurrentAdapter(HistorySessionFragment fragment) {
        return fragment.adapter;
    }

    public static void handleAction(HistorySessionFragment fragment, SessionActionType event, ContactItem item) {
        fragment.handleAction(event, item);
    }

    /**
     * Passing null clears the stored dialog, so the next menu action in handleAction opens a new
     * one instead of dismissing.
     */
    public static SessionMenuDialog setMenuDialog(HistorySessionFragment fragment, SessionMenuDialog dialog) {
        fragment.menuDialog = dialog;
        return dialog;
    }

    /**
     * Shows the loading indicator at once and runs SessionInitRunnable 1000 ms later.
     */
    public void startLoading() {
        ViewUtils.showLoading(activity);
        ThreadUtils.postDelayed(new SessionInitRunnable(this), 1000L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history_session, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = this.getArguments();
        // Without a "device_id" argument, deviceId keeps whatever value it already had.
        if (bundle != null && bundle.containsKey("device_id")) {
            deviceId = bundle.getString("device_id");
        }
        boolean allFiles = TextUtils.isEmpty(deviceId);
        if (bundle != null && bundle.containsKey("portal")) {
            bundle.getString("portal");
        }

        loadingView = view.findViewById(R.id.loading_view);
        emptyView = view.findViewById(R.id.empty_view);
        ImageView emptyIcon = (ImageView) emptyView.findViewById(R.id.icon_image_view);
        TextView emptyText = (TextView) emptyView.findViewById(R.id.text_text_view);
        ViewUtils.setIconTint((View) emptyIcon, R.color.colorHint);
        emptyText.setText(R.string.text_has_no_file);
        emptyView.findViewById(R.id.bottom).setOnClickListener(emptyClickListener);

        listView = (PinnedExpandableView) view.findViewById(R.id.list_view);
        listView.setExpandType(3);
        // The list stays hidden until setContentVisible(true) reveals it.
        listView.setVisibility(View.GONE);

        // The header is added before setAdapter, the order older ListView versions require.
        if (allFiles) {  // when show all files, add summary view
            HistorySummaryView summaryView = new HistorySummaryView(activity);
            summaryView.setShareData(TrafficStats.getTraffic(activity, TransferDirection.SEND),
                    TrafficStats.getTraffic(activity, TransferDirection.RECEIVE));
            listView.getListView().addHeaderView(summaryView);
        }

        // createRows comes from the base class; the adapter also gets this fragment for callbacks
        // and the device id.
        adapter = new SessionAdapter(activity, this, deviceId);
        adapter.rows = createRows();
        listView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume so row data changed while paused shows up.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void reload() {
        super.reload();
        // After the base reload, SessionReloadRunnable runs 1000 ms later.
        ThreadUtils.postDelayed(new SessionReloadRunnable(this), 1000L);
    }

    @Override
    public void onEvent(SessionActionType event, ItemView view) {
        // Only SessionRow views carry an item; any other view is ignored.
        if (view instanceof SessionRow == false) {
            return;
        }
        SessionRow viewHolder = (SessionRow) view;
        ListItem item = viewHolder.item;
        // A media item resolves to its owning contact, so both kinds of row act on a ContactItem.
        if (item instanceof MediaItem) {
            handleAction(event, ((MediaItem) item).contactItem);
        } else if (item instanceof ContactItem) {
            handleAction(event, (ContactItem) item);
        }
    }

    @Override
    public void onItemAction(SessionItemAction event, MediaItem media) {
        // dispatched by the action's position in SessionItemAction
        switch (event.ordinal()) {
            case 0:
                openMedia(media);
                break;
            case 1:
                shareMedia(media);
                break;
            case 2:
                deleteMedia(media);
                break;
        }
    }

    @Override
    public void onItemClick(MediaItem item) {
        super.onItemClick(item);
    }

    public final void handleAction(SessionActionType event, ContactItem item) {
        // A null item, such as a media item without a contact, is ignored.
        if (item == null) {
            return;
        }

        // dispatched by the action's position in SessionActionType
        switch (event.ordinal()) {
            case 1:
                openItem(item);
                break;
            case 2:
                removeItem(item);
                break;
            case 4:
                pin(item, false);
                break;
            case 5:
                pin(item, true);
                break;
            case 7:
                if (menuDialog != null) {
                    menuDialog.dismissDialog();
                    menuDialog = null;
                } else {
                    menuDialog = new SessionMenuDialog(activity);
                    menuDialog.setCallback(new MenuCallback(this));
                    menuDialog.setItem(item);
                    menuDialog.showDialog(activity.getSupportFragmentManager(), "show_menu");
                }
                break;
        }
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setContentVisible(boolean show) {
        if (show) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        loadingView.setVisibility(View.GONE);
        if (listener != null) {
            HistorySessionActivity.getToolbarImage(listener.activity).setEnabled(show);
        }
    }

}
