package com.gallavik.xdrop;

import com.gallavik.trans.line.impl.CusMessage;
import com.gallavik.xdrop.content.webtrans.WebTransActivity;

/**
 * A listener that keeps the object it reports to. Its owner is, by caller: the status-bar
 * background view of HostActivity (window insets), HistoryTransActivity (history list changes),
 * SharePeerController (peer messages through MessageRegistry), WebTransActivity (WifiConnector
 * events) and the gift-box controller (item images). The owner is reachable as {@link #activity}
 * and {@link #owner}.
 */
public class ChangeListener implements SwitchListener, InsetsListener, ListenerEntry.Listener {
    public final Object owner;
    public final Object activity;

    public ChangeListener(Object owner) {
        this.owner = owner;
        this.activity = owner;
    }

    /**
     * WebTransActivity's permission checklist: shown clears the status line; done starts the
     * server's hotspot (PermissionCallback2) unless one already runs.
     */
    @Override
    public void onSwitchChanged(boolean isChecked) {
        if (owner instanceof WebTransActivity) {
            WebTransActivity activity = (WebTransActivity) owner;
            if (isChecked) {
                if (activity.statusView != null) {
                    activity.statusView.setText("");
                }
            } else if (!GroupFactory.isHotspotActive(activity)) {
                DelayedTaskUtils.postTaskNow(new PermissionCallback2(activity, 0));
            }
        }
    }

    /**
     * HostActivity's status-bar background: its height follows the top inset. The insets go on
     * unchanged to the rest of the window.
     */
    @Override
    public InsetsSnapshot onApplyWindowInsets(android.view.View view, InsetsSnapshot insets) {
        if (owner instanceof android.view.View && insets != null) {
            android.view.View bar = (android.view.View) owner;
            android.view.ViewGroup.LayoutParams lp = bar.getLayoutParams();
            int top = insets.getTopInset();
            if (lp != null && lp.height != top) {
                lp.height = top;
                bar.setLayoutParams(lp);
            }
        }
        return insets;
    }

    /**
     * SharePeerController's peer messages: a peer asks for this phone's data of a type (its user
     * answers in the request dialog), or answers this phone's request.
     */
    @Override
    public void onCusMessage(CusMessage message) {
        SharePeerController controller = (SharePeerController) owner;
        ContentType type = ContentType.fromName(message.script);
        controller.activity.runOnUiThread(() -> {
            if ("peer_data_request".equals(message.tag)) {
                controller.pendingRequests.add(message.senderId);
                controller.showNextRequest(type);
            } else if ("peer_data_agree".equals(message.tag) || "peer_data_reject".equals(message.tag)) {
                controller.setPeerConfirmed(message.senderId, "peer_data_agree".equals(message.tag), type);
            }
        });
    }
}
