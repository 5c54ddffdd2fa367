package com.gallavik.xdrop.trans.session.fragment;

import android.content.res.Configuration;

import com.gallavik.xdrop.R$string;
import com.gallavik.xdrop.ContentUpdateTask;
import com.gallavik.xdrop.base.BaseFragment;
import com.gallavik.xdrop.TransferDirection;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.ChildItem;
import com.gallavik.xdrop.TransListener;
import com.gallavik.xdrop.HtmlUtils;
import com.gallavik.xdrop.SectionItem;
import com.gallavik.xdrop.SectionRemoveTask;
import com.gallavik.xdrop.trans.session.transmenu.TransMenuDialogFragment;
import com.gallavik.xdrop.ShareMixAdapter;
import com.gallavik.xdrop.DataUpdateTask;
import com.gallavik.xdrop.UserManager;
import com.gallavik.xdrop.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTransFragment extends BaseFragment implements TransListener {

    public static final int defaultFlag = 0;
    public ShareMixAdapter adapter;
    public TransMenuDialogFragment menuDialog = null;

    public void onTransferEvent(final TransferDirection direction, final String event, final List result) {}

    public void onItemsUpdated(final TransferDirection direction, final ArrayList sections) {}

    /**
     * Every configuration change resets the adapter to 3 photos per row, then rebinds all rows so
     * the new count reaches rows already shown.
     */
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (adapter != null) {
            adapter.photoPerRow = 3;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A section in state 1 is not toggled. With delay, beforeToggle runs first and the task waits
     * 500 ms. Without it, the wait is 0.
     */
    public final void toggleSection(SectionItem section, boolean delay) {
        if (section.state == 1) {
            return;
        }

        long dd = 0;
        if (delay) {
            HtmlUtils.beforeToggle(context);
            dd = 500;
        }
        TaskExecutor.postWithPool(new ContentUpdateTask(this, section, delay), 0, dd);
    }

    /** The list got items or lost its last one; the history list switches to its empty state. */
    public void updateListVisibility(boolean hasItems) {
    }

    /**
     * Removes the section's session from the history; with deleteFiles its received files are
     * deleted from the disk too.
     */
    public final void setSectionChecked(SectionItem section, boolean deleteFiles) {
        TaskExecutor.postWithPoolNow(new SectionRemoveTask(this, section, deleteFiles));
    }

    /**
     * State 2 is ignored. State 1 needs the peer online, otherwise a toast is shown and nothing is
     * posted. The task is built with 0 here and with 1 for single items.
     */
    public final void handleSection(SectionItem section) {
        if (section.state == 2) {
            return;
        }

        // Peer offline check
        if (section.state == 1 && !UserManager.isOnline(section.info.peerId)) {
            ToastUtil.showToast(R.string.share_session_request_user_offline, 1);
            return;
        }

        TaskExecutor.postWithPoolNow(new DataUpdateTask(this, section, 0));
    }

    /**
     * Same state checks as handleSection, applied to one child item.
     */
    public final void handleItem(ChildItem item) {
        if (item.state == 2) {
            return;
        }

        // Peer offline check
        if (item.state == 1 && !UserManager.isOnline(item.transfer.peerId)) {
            ToastUtil.showToast(R.string.share_session_request_user_offline, 1);
            return;
        }

        TaskExecutor.postWithPoolNow(new DataUpdateTask(this, item, 1));
    }
}
