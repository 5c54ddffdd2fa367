/*
 * Fragment showing transfer history as a pinned, expandable list with an empty state and a
 * progress view. When no device id is given, it also shows a stats header with total sent and
 * received sizes. Rows come from a TransAdapter built with the device id, and a UI task is
 * scheduled one second after view setup. Menu ids are mapped through StringUtils.toMode:
 * whole-section actions go through handleMenuAction and single-child actions through onItemAction.
 * updateListVisibility swaps the list and the empty view and drives the host activity's clear
 * button.
 */
package com.gallavik.xdrop.history.session;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.BaseException;
import com.gallavik.xdrop.BaseItemView;
import com.gallavik.xdrop.CacheHolder;
import com.gallavik.xdrop.ChangeListener;
import com.gallavik.xdrop.ChildItem;
import com.gallavik.xdrop.ClickDispatcher;
import com.gallavik.xdrop.DispatchTask2;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.ExpandChild;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.SectionItem;
import com.gallavik.xdrop.ShareMixAdapter;
import com.gallavik.xdrop.StringUtils;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.TransAdapter;
import com.gallavik.xdrop.TransferDirection;
import com.gallavik.xdrop.TransTask;
import com.gallavik.xdrop.UiTask;
import com.gallavik.xdrop.trans.session.fragment.BaseTransFragment;
import com.gallavik.xdrop.trans.session.transmenu.TransMenuDialogFragment;
import com.gallavik.xdrop.widget.PinnedExpandView;

public class HistoryTransFragment extends BaseTransFragment {
    public View emptyView;
    public View progressView;
    public PinnedExpandView listView;
    public HistoryStatsView statsView;
    public String deviceId;
    public ChangeListener transListener;

    /**
     * Click handler with index 8, attached to the empty-state button in onViewCreated.
     */
    public final ClickDispatcher clearClickListener = new ClickDispatcher(8, this);

    @Override
    public final void updateListVisibility(boolean hasItems) {
        if (hasItems) {
            this.emptyView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
        this.progressView.setVisibility(View.GONE);
        // The cast relies on the listener wrapping a HistoryTransActivity, which is how that
        // activity sets it up.
        if (this.transListener != null) {
            ((HistoryTransActivity)this.transListener.activity)
                    .rightImageButton.setEnabled(hasItems);
        }
    }

    @Override
    public final void onViewAction(int menuId, BaseItemView itemView) {
        // Only ExpandChild views are handled; a child's data resolves to its parent section, so
        // the action applies to the whole section.
        if(itemView instanceof ExpandChild) {
            BaseException data = ((ExpandChild)itemView).data;
            if(data instanceof ChildItem) {
                this.handleMenuAction(menuId, ((ChildItem)data).section);
            } else if(data instanceof SectionItem) {
                this.handleMenuAction(menuId, (SectionItem)data);
            }
        }
    }

    public final void handleMenuAction(int menuId, SectionItem section) {
        if (section == null) {
            return;
        }

        // Modes: 4 unchecks the section, 5 checks it, 2 posts DispatchTask2 unless the state is 2,
        // 1 opens it, and 7 toggles the menu dialog; any other mode is ignored.
        switch (StringUtils.toMode(menuId)) {
            case 4: {
                this.setSectionChecked(section, false);
                break;
            }
            case 5: {
                this.setSectionChecked(section, true);
                break;
            }
            case 2: {
                if (section.state != 2) {
                    TaskExecutor.postWithPoolNow(new DispatchTask2(this, section, 0));
                }
                break;
            }
            case 1: {
                this.openSection(section);
                break;
            }
            case 7: {
                // A second request while the menu is showing dismisses it instead of stacking
                // another dialog.
                if (this.menuDialog != null) {
                    this.menuDialog.dismissSafely();
                    this.menuDialog = null;
                } else {
                    TransMenuDialogFragment menuFragment = new TransMenuDialogFragment(this.callbacks);
                    this.menuDialog = menuFragment;
                    menuFragment.menuController = new ErrorReporter(11, this);
                    menuFragment.menuData = section;
                    menuFragment.showSafely(this.callbacks.getSupportFragmentManager(), "show_menu");
                }
                break;
            }
        }
    }

    @Override
    public final void onItemAction(int menuId, ChildItem childItem) {
        // Modes 0 and 2 post TransTask with 1 or 0 via postTaskNow, 2 being skipped when the
        // child's state is 2; mode 1 opens the child, and other modes are ignored.
        switch (StringUtils.toMode(menuId)) {
            case 0: {
                TaskExecutor.postTaskNow(new TransTask(this, childItem, 1));
                break;
            }
            case 1: {
                this.openChild(childItem);
                break;
            }
            case 2: {
                if (childItem.state != 2) {
                    TaskExecutor.postTaskNow(new TransTask(this, childItem, 0));
                }
                break;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.history_session_fragment, container, false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The adapter is null until onViewCreated has run.
        if(this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = this.getArguments();
        if(bundle != null && bundle.containsKey("device_id")) {
            this.deviceId = bundle.getString("device_id");
        }
        TextUtils.isEmpty(this.deviceId);
        if(bundle != null && bundle.containsKey("portal")) {
            bundle.getString("portal");
        }
        this.progressView = view.findViewById(R.id.progress);

        this.emptyView = view.findViewById(R.id.no_history);
        ImageView emptyIcon = this.emptyView.findViewById(R.id.info_icon);
        TextView emptyText = this.emptyView.findViewById(R.id.info_text);
        AppUtils.setBackgroundSafe(emptyIcon, R.drawable.share_history_empty);
        emptyText.setText(R.string.share_history_no_items);

        View emptyBtn = this.emptyView.findViewById(R.id.info_btn);
        emptyBtn.setOnClickListener(this.clearClickListener);
        this.listView = view.findViewById(R.id.list_view);
        this.listView.setExpandType(3);
        // The list stays hidden until updateListVisibility reports items.
        this.listView.setVisibility(View.GONE);
        // The stats header appears only in the all-devices view, with sizes read from CacheHolder
        // for SEND and RECEIVE, and it is added before setAdapter is called.
        if (TextUtils.isEmpty(this.deviceId)) {
            this.statsView = new HistoryStatsView(this.callbacks);
            this.statsView.setShareData(
                    CacheHolder.getTransferSize(this.callbacks, TransferDirection.SEND),
                    CacheHolder.getTransferSize(this.callbacks, TransferDirection.RECEIVE));

            this.listView.getListView().addHeaderView(this.statsView);
        }
        this.adapter = new TransAdapter(this.callbacks, this, this.deviceId);
        ((ShareMixAdapter) this.adapter).photosPerRow = 3;
        this.listView.setAdapter(this.adapter);
        // UiTask(8, this) runs after a delay of 1000 ms.
        TaskExecutor.executeDelayed(new UiTask(8, this), 1000L);
    }
}
