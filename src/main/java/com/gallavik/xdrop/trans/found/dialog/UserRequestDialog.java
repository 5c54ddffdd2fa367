/*
 * Asks the user about a peer that wants to join, with a 25-second timer that restarts each time
 * the dialog is shown. The two buttons get DialogClickListener2 instances with indexes 0 and 1.
 * Cancelling or pausing removes the pending peer. removeUser takes the peer off the hotspot page's
 * waiting queue, queues its rejection, and opens a request for the next queued peer, so waiting
 * peers are presented one at a time.
 */
package com.gallavik.xdrop.trans.found.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.gallavik.xdrop.ActionHandler;
import com.gallavik.xdrop.AvatarImageLoader;
import com.gallavik.xdrop.HotspotSharePage;
import com.gallavik.xdrop.DialogClickListener2;
import com.gallavik.xdrop.DispatchRunnable;
import com.gallavik.xdrop.PeerInfo2;
import com.gallavik.xdrop.PendingPeerTask;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.RejectUserTask;
import com.gallavik.xdrop.TransportService;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.MessageRegistry;
import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.service.TranService;

public class UserRequestDialog extends BaseDialogFragment {
    /**
     * Posted on the shared handler by showDialog and removed again in onPause, so it cannot fire
     * for a paused dialog.
     */
    public final DispatchRunnable timeoutTask = new DispatchRunnable(17, this);
    public PeerInfo2 pendingUser;
    public ActionHandler presenter;
    /**
     * Static and shared by all instances; removeCallbacks matches by runnable, so each dialog
     * cancels only its own timeoutTask.
     */
    public static final Handler handler = new Handler();

    public UserRequestDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.share_discover_accept_user;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // pendingUser must be set before the view is created, because its displayName is also read
        // directly below.
        AvatarImageLoader.loadAvatarOrDefault(this.activity, this.pendingUser, (ImageView)view.findViewById(R.id.user_icon));
        TextView msg = (TextView)view.findViewById(R.id.user_msg);
        String content = this.getResources().getString(R.string.share_user_titlebar_newuser_join_info, this.pendingUser.displayName);
        msg.setText(content);
        view.findViewById(R.id.quit_ok).setOnClickListener(new DialogClickListener2(this, 0));
        view.findViewById(R.id.quit_cancel).setOnClickListener(new DialogClickListener2(this, 1));
        return view;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.onDialogCancel();
        // pendingUser is cleared after removal so a later onPause does not reject the same peer a
        // second time.
        if (this.pendingUser != null) {
            this.removeUser(this.pendingUser);
        }

        this.pendingUser = null;
    }

    @Override
    public final void onPause() {
        handler.removeCallbacks(this.timeoutTask);
        if (this.getDialog() != null) {
            this.dismissSafely();
        }

        if (this.pendingUser != null) {
            this.removeUser(this.pendingUser);
        }

        this.pendingUser = null;
        super.onPause();
    }

    public final void showDialog(FragmentManager manager, String tag) {
        // Removing first keeps at most one timeout pending when the dialog is shown again; the tag
        // argument is not used, and the fragment is always added as acceptuser.
        handler.removeCallbacks(this.timeoutTask);
        handler.postDelayed(this.timeoutTask, 25000L);
        super.show(manager, "acceptuser");
    }

    public final void removeUser(PeerInfo2 peer) {
        // Without a presenter nothing happens: the peer stays queued and no rejection is sent.
        ActionHandler action = this.presenter;
        if (action != null) {
            // The presenter's target is cast to PendingPeerTask, whose page owns the queue of
            // waiting peers.
            PendingPeerTask task = (PendingPeerTask) action.target;
            task.page.listeners.remove(peer);
            HotspotSharePage connect = task.page;
            TransportService binder = connect.service;
            String peerId = peer.id;
            MessageRegistry transport = ((TranService) binder).messageRegistry;
            // The rejection carries the peer's id and a false flag and is queued on TaskExecutor
            // rather than run inline.
            TaskExecutor.execute(new RejectUserTask(transport, peerId, false));
            // show the next waiting request, if any
            if (connect.listeners.size() > 0) {
                PeerInfo2 next = (PeerInfo2) connect.listeners.get(0);
                TaskExecutor.runOnUi(new PendingPeerTask(connect, next, 0));
            }
        }
    }

    /** The 25 s passed without an answer: the dialog closes (the peer is then declined). */
    public final void updateViews() {
        if (this.getDialog() != null) {
            this.dismissSafely();
        }
    }
}
