package com.gallavik.xdrop.trans.session.fragment;

import android.content.res.Configuration;
import android.text.TextUtils;

import android.content.Context;

import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.BaseException;
import com.gallavik.xdrop.BatchSender;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.ItemState;
import com.gallavik.xdrop.Preferences;
import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.TransferItem;
import com.gallavik.xdrop.history.HistoryMainActivity;
import com.gallavik.xdrop.R;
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
    /** The host screen, set on attach (same object as callbacks). */
    public BaseActivity activity;
    public Context context;
    /** Controller of the open menu; the menu clears it when it closes. */
    public Object callback;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        this.activity = this.callbacks;
        this.context = ctx;
    }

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
            adapter.photosPerRow = 3;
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

    public final void setHasItems(boolean hasItems) {
        updateListVisibility(hasItems);
    }

    /** A removed session's items that still wait or run are cancelled in the engine. */
    public void removeTransfers(String sectionId, ArrayList transfers) {
        BatchSender sender = engine();
        if (sender == null || transfers == null) {
            return;
        }
        ArrayList send = new ArrayList();
        ArrayList receive = new ArrayList();
        for (Object o : transfers) {
            TransferItem item = (TransferItem) o;
            if (!item.isFinished()) {
                (item.direction == TransferDirection.SEND ? send : receive).add(item);
            }
        }
        if (!send.isEmpty()) {
            sender.dispatch(TransferDirection.SEND, send);
        }
        if (!receive.isEmpty()) {
            sender.dispatch(TransferDirection.RECEIVE, receive);
        }
    }

    /**
     * Tries failed items again: received ones are downloaded anew, sent ones offered to their
     * peer again. peer names the section's peer (items carry their own peer id).
     */
    public void handleErrors(TransferDirection direction, String peer, List<TransferItem> items) {
        BatchSender sender = engine();
        if (sender == null || items == null) {
            return;
        }
        for (TransferItem item : items) {
            if (item.state == ItemState.COMPLETED || !UserManager.isOnline(item.peerId)) {
                continue;
            }
            if (direction == TransferDirection.RECEIVE) {
                item.transferred = 0;
                sender.startDownload(item);
            } else {
                ArrayList one = new ArrayList();
                one.add(item);
                ArrayList peers = new ArrayList();
                peers.add(item.peerId);
                sender.sendItems(one, peers, item.sessionId);
            }
        }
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

    /** The transfer engine of this screen; the live screen's own, else the running one. */
    public BatchSender engine() {
        return BatchSender.current;
    }

    /**
     * Offers the files of a sent section again to the section's peer, as a new session (the
     * resend of the section); a received section fetches its failed items again.
     */
    public void notifySelection(String sectionId, ArrayList files) {
        BatchSender sender = engine();
        if (sender == null || files == null || files.isEmpty() || adapter == null) {
            return;
        }
        SectionItem section = null;
        for (BaseException row : adapter.items.allItems) {
            if (row instanceof SectionItem && TextUtils.equals(((SectionItem) row).sectionId, sectionId)) {
                section = (SectionItem) row;
                break;
            }
        }
        String peerId = section != null ? section.info.peerId : null;
        if (peerId == null || !UserManager.isOnline(peerId)) {
            ToastUtil.showToast(R.string.share_session_request_user_offline, 1);
            return;
        }
        if (section.direction == TransferDirection.RECEIVE) {
            // Received files cannot be offered back: the failed ones are fetched again instead.
            ArrayList<TransferItem> failed = new ArrayList<>();
            for (Object child : section.getChildren()) {
                TransferItem item = ((ChildItem) child).transfer;
                if (item.state == ItemState.ERROR) {
                    failed.add(item);
                }
            }
            handleErrors(TransferDirection.RECEIVE, peerId, failed);
            return;
        }
        ArrayList peers = new ArrayList();
        peers.add(peerId);
        boolean showHidden = new Preferences(AppContext.context).getBoolean("KEY_DISPLAY_HIDE_FILE", false);
        sender.sendContents(new ArrayList(files), peers, null, showHidden, null);
    }

    /**
     * Opens a finished item: apps go to the installer, other files to a viewer. Items still
     * moving, failed ones and files no longer on disk are not opened.
     */
    public void openChild(ChildItem child) {
        if (child == null || child.transfer == null || activity == null) {
            return;
        }
        TransferItem transfer = child.transfer;
        if (transfer.state != ItemState.COMPLETED) {
            return;
        }
        HtmlUtils.openFile(activity, transfer.getPath(), transfer.getContentType() == ContentType.APP, transfer.fileName);
    }

    /** A section of one item opens that item; a larger one opens the received files page. */
    public void openSection(SectionItem section) {
        if (section == null || activity == null) {
            return;
        }
        if (section.children.size() == 1 && section.children.get(0) instanceof ChildItem) {
            openChild((ChildItem) section.children.get(0));
            return;
        }
        HistoryMainActivity.start(activity, "trans_section", "page_history");
    }
}
