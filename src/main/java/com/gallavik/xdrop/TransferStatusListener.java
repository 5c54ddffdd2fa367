/*
 * Callback whose behavior is chosen by kind, which is fixed at construction. In onItemChanged,
 * kinds 0 and 1 pass the status to a ConnectionTask tagged with the same number, and any kind
 * other than 0, 1 or 2 uses tag 3. Kind 2 casts target to an OperatePanel, updates its title,
 * subtitle and status text on the calling thread, then queues a UiTask with code 25. onRefresh and
 * onListLoaded change nothing for any kind.
 */
package com.gallavik.xdrop;

import com.gallavik.xdrop.service.TranService;

import java.util.ArrayList;

public final class TransferStatusListener implements ResultCallback {

    @Override
    public final void onRefresh() {

    }

    @Override
    public final void onListLoaded(ArrayList list) {
        switch (this.kind) {
            case 0:

                break;

            case 1:
                break;

            case 2:
                break;

            case 3:
                break;

            default:
                break;
        }
    }

    @Override
    public final void onItemChanged(int status, boolean isConnected) {
        switch (this.kind) {
            case 0:
                TaskExecutor.execute(
                        new ConnectionTask(this, status, isConnected, 0)
                );
                break;

            case 1:
                TaskExecutor.execute(
                        new ConnectionTask(this, status, isConnected, 1)
                );
                break;

            case 2:
                // starting is true only for raw status 3, and it is checked before the status is
                // mapped through StringUtils.toMode.
                boolean connecting = (3 == status);
                OperatePanel panel = (OperatePanel) this.target;

                panel.starting = connecting;

                int mode2 = StringUtils.toMode(status);
                switch (mode2) {
                    case 1:
                        // When connected, the panel gets the connected background and the restart
                        // action. Otherwise it gets no drawable (-1), no action (-1) and true as
                        // the last applyStatus argument.
                        OperatePanel.applyStatus(
                                isConnected ? R.drawable.account_status_connected_bg : -1,
                                panel,
                                !isConnected
                        );
                        panel.setStatus(isConnected ? R.string.share_session_transfer_status_manual_restart_ap
                                        : R.string.share_session_transfer_status_starting_ap,
                                isConnected ? R.string.share_session_transfer_operate_restart : -1, false);
                        break;

                    case 2:
                        // panel.holder.getDevice() must be non-null here, since its name is read
                        // directly.
                        panel.setTitle(panel.holder.getDevice().name);
                        panel.setSubtitle(panel.holder.getDevice());

                        OperatePanel.applyStatus(R.drawable.account_status_start_failure_bg, panel, false);
                        panel.setStatus(
                                panel.receiverMode ? R.string.share_session_transfer_status_waiting_receiver
                                        : R.string.share_session_transfer_status_waiting_sender,
                                -1, false);
                        break;

                    default:
                        panel.setTitle("");
                        panel.setSubtitle(null);
                        // Status and background are set only while the service's connectionManager
                        // is running; otherwise the cleared title and subtitle are the only
                        // change.
                        boolean active = ((TranService) panel.holder.service).connectionManager.running;
                        if (active) {
                            int drawable = R.drawable.account_status_connected_bg;
                            OperatePanel.applyStatus(drawable, panel, false);
                            panel.setStatus(
                                    R.string.share_session_transfer_status_starting_ap,
                                    R.string.share_session_transfer_operate_restart, false);
                        }
                        break;
                }

                // Queued after every kind-2 branch, including the default one.
                UiTask task = new UiTask(25, this);
                TaskExecutor.execute(task);
                break;

            default:
                TaskExecutor.execute(
                        new ConnectionTask(this, status, isConnected, 3)
                );
                break;
        }
    }

    /**
     * kind selects the branch in onItemChanged, and target is read, as an OperatePanel, only when
     * kind is 2.
     */
    public final int kind;
    public final Object target;

    private void onPeersAdded(ArrayList peers) {
    }

    private void onPeersUpdated(ArrayList peers) {
    }

    private void onPeersRemoved(ArrayList peers) {
    }

    private void onPeersCleared(ArrayList peers) {
    }

    private void onIdle() {
    }

    private void onPaused() {
    }

    private void onResumed() {
    }

    private void onStopped() {
    }

    public TransferStatusListener(int k, Object target) {
        kind = k;
        this.target = target;
    }
}
