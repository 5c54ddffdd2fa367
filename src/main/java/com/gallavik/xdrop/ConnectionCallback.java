package com.gallavik.xdrop;

import java.lang.ref.WeakReference;

/**
 * 连接状态回调
 */
public final class ConnectionCallback {
    /**
     * Mode 0 holds a WeakReference to a ScanPresenter, and mode 1 holds an OperatePanel. The
     * no-argument constructor leaves this null, so it must be set before any callback fires.
     */
    public Object target;
    public final int mode;

    public ConnectionCallback() {
        this.mode = 0;
    }

    public ConnectionCallback(OperatePanel target) {
        this.mode = 1;
        this.target = target;
    }

    private void handleStatus(int status, boolean isFromSender) {
    }

    private void handleError(String message) {
    }

    /**
     * Only mode 0 reacts to status changes.
     */
    public final void onStatus(int status, boolean isFromSender) {
        switch(this.mode) {
            case 0: {
                ScanPresenter session = (ScanPresenter)((WeakReference)this.target).get();
                if(session != null) {
                    // Status 4 or any sender-side status ends the join as a success, and status 5
                    // as a failure (on the UI thread). Other values are ignored.
                    if(status == 4 || isFromSender) {
                        session.activity.runOnUiThread(() -> session.onConnectResult(true));
                    } else if(status == 5) {
                        session.activity.runOnUiThread(() -> session.onConnectResult(false));
                    }
                }
                break;
            }
        }
    }

    public final void onDisconnect() {
        switch(this.mode) {
            case 0: {
                // Does nothing once the session has been garbage collected.
                ScanPresenter session = (ScanPresenter)((WeakReference)this.target).get();
                if(session != null) {
                    session.activity.runOnUiThread(session::onConnectTimeout);
                }
                break;
            }
            default: {
                OperatePanel panel = (OperatePanel)this.target;
                OperatePanel.setStatusBackground(R.drawable.account_status_connected_bg, panel, false);
                panel.showStatus(R.string.share_session_transfer_status_disconnected, R.string.share_session_transfer_operate_reconnect, false);
                break;
            }
        }
    }

    public final void onMessage(String message) {
        switch(this.mode) {
            // Mode 0 ignores messages.
            case 0:
                break;
            default: {
                OperatePanel panel = (OperatePanel)this.target;
                // Messages are dropped while no session is attached to the panel.
                if(panel.session != null) {
                    panel.setMessage(message);
                    panel.updateState(panel.session.getState());
                }
                break;
            }
        }
    }
}
