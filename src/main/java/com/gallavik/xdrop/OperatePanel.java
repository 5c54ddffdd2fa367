package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.session.view.TransStatsView;
import com.gallavik.xdrop.widget.ScrollListView;

/**
 * Top part of the transfer screen: title, summary, status line with its operate button and the
 * drop-down list of connected users. TransFragment fills the views; attach() links the panel to
 * the service once it is bound, detaching is done by TransFragment.onDestroyView.
 */
public final class OperatePanel {
    public BaseActivity activity;
    public Context context;
    public View rootView;
    public View root;
    public boolean sending;
    public boolean receiving;
    /** Same role flags as read by the status and list callbacks. */
    public boolean isLocal;
    public boolean isReceiver;
    public boolean receiverMode;
    public boolean starting;
    public boolean stopped;
    public boolean cancelled;
    public boolean expandable = true;
    public boolean canOperate;

    public CommandHandler adapter;
    public CommandHandler selector;
    public final SwitchClickListener clickListener = new SwitchClickListener(5, this);
    /** Carries the panel to the user-list updates (UiActionTask 9). */
    public final SessionEventListener peerEvents = new SessionEventListener(1, this);
    /** Users coming and going update the drop-down list and the status line on the main thread. */
    public final SessionListener peerListener = new SessionListener() {
        @Override
        public void onStateChanged(int state, UserRequest user) {
            if (user != null) {
                TaskExecutor.runOnUi(new UiActionTask(peerEvents, user, 9));
            }
        }
    };
    public final CommandReceiver transportListener = new CommandReceiver(this);
    public final TransferStatusListener hotspotListener = new TransferStatusListener(2, this);
    public final ConnectionCallback taskListener = new ConnectionCallback(this);
    public final TransSummarizer summarizer = new TransSummarizer();

    public TransportService service;
    public HotspotManager hotspot;
    public HotspotManager hotspotManager;
    public HotspotManager holder;
    public TaskCallback task;
    public TaskCallback callback;
    public WifiHotspotController session;
    public BasePool pool = new BasePool();

    public TextView title;
    public TransStatsView summaryView;
    public ImageView topBg;
    public TextView topCenterText;
    public View progressBar;
    public View userListBar;
    public TextView detailText;
    public Button operateButton;
    public ScrollListView userList;
    public View menuView;
    public View bgMask;
    public ImageView wifiQrIcon;
    public ImageView localIcon;
    public ImageView qrImageView;
    public View placeholderView;
    public String message;
    public int statusText = -1;
    public int operateText = -1;

    /** Copies the views and roles set by TransFragment to the names the callbacks read. */
    public final void bindViews() {
        root = rootView;
        context = activity;
        selector = adapter;
        isLocal = receiving;
        isReceiver = receiving;
        receiverMode = receiving;
        menuView = userList;
        qrImageView = wifiQrIcon;
        placeholderView = localIcon;
    }

    /** Links the panel to the bound service: peers, peer commands, hotspot state and connection. */
    public final void attach(TransportService svc) {
        service = svc;
        UserManager.register(peerListener);
        if (svc instanceof TranService) {
            TranService tran = (TranService) svc;
            if (tran.messageRegistry != null && !tran.messageRegistry.commandReceivers.contains(transportListener)) {
                tran.messageRegistry.commandReceivers.addElement(transportListener);
            }
            HotspotManager manager = tran.getHelper();
            if (manager != null) {
                hotspot = manager;
                hotspotManager = manager;
                holder = manager;
                manager.register(hotspotListener);
            }
        }
        update();
    }

    public final void setTitle(String text) {
        if (title != null) {
            title.setText(text == null ? "" : text);
        }
    }

    /** The line under the title names the device the others connect to, or is cleared. */
    public final void setSubtitle(DeviceInfo2 device) {
        if (detailText == null) {
            return;
        }
        if (device == null) {
            detailText.setText("");
        } else {
            detailText.setText(!TextUtils.isEmpty(device.ssid) ? device.ssid : device.name);
        }
    }

    public final void setMessage(String text) {
        message = text;
        if (topCenterText != null) {
            topCenterText.setText(text == null ? "" : text);
        }
    }

    /** Status text and operate button; -1 hides either. With progress the spinner shows. */
    public final void setStatus(int status, int operate, boolean progress) {
        statusText = status;
        operateText = operate;
        if (detailText != null) {
            if (status == -1) {
                detailText.setVisibility(View.GONE);
            } else {
                detailText.setVisibility(View.VISIBLE);
                detailText.setText(status);
            }
        }
        if (operateButton != null) {
            if (operate == -1) {
                operateButton.setVisibility(View.GONE);
            } else {
                operateButton.setVisibility(View.VISIBLE);
                operateButton.setText(operate);
            }
        }
        canOperate = operate != -1;
        if (progressBar != null) {
            progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
        }
    }

    public final void setStatusText(int status, int operate, boolean progress) {
        setStatus(status, operate, progress);
    }

    public final void showStatus(int status, int operate, boolean progress) {
        setStatus(status, operate, progress);
    }

    /** Background of the status bar; -1 keeps the current one. */
    public static void applyStatus(int drawable, OperatePanel panel, boolean progress) {
        if (panel.userListBar != null && drawable != -1) {
            panel.userListBar.setBackgroundResource(drawable);
        }
        if (panel.progressBar != null && progress) {
            panel.progressBar.setVisibility(View.VISIBLE);
        }
    }

    public static void setStatusBackground(int drawable, OperatePanel panel, boolean progress) {
        applyStatus(drawable, panel, progress);
    }

    public static void setStatusBg(int drawable, OperatePanel panel, boolean progress) {
        applyStatus(drawable, panel, progress);
    }

    /** Connection state of the hotspot: 0 idle or stopped, 1 started, 3 failed. */
    public final void updateState(int state) {
        stopped = state == HotspotManager.STATE_STOPPED;
        update();
    }

    /** Shows the user list under the right button. */
    public static void expand(OperatePanel panel) {
        if (panel.menuView != null) {
            panel.menuView.setVisibility(View.VISIBLE);
        }
        if (panel.bgMask != null) {
            panel.bgMask.setVisibility(View.VISIBLE);
        }
    }

    /** Hides the user list, then runs the callback (if any). */
    public final void collapse(Callback2 after) {
        if (menuView != null) {
            menuView.setVisibility(View.GONE);
        }
        if (bgMask != null) {
            bgMask.setVisibility(View.GONE);
        }
        if (after != null) {
            after.onSessionReady();
        }
    }

    public final void hideTransTips() {
        if (rootView != null) {
            View tips = rootView.findViewById(R.id.tips);
            if (tips != null) {
                tips.setVisibility(View.GONE);
            }
        }
    }

    /** Refreshes the counts and the user list. */
    public final void update() {
        if (topCenterText != null) {
            int online = UserManager.getOnlineUsers().size();
            topCenterText.setText(String.valueOf(online));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** Back to the collapsed state with fresh numbers; called on every resume. */
    public final void reset() {
        collapse(null);
        update();
        summarizer.update();
    }
}
