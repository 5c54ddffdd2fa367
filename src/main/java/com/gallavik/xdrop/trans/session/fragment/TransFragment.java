/*
 * Shows transfer sessions in an expandable list, grouped by peer and session, and keeps a running
 * summary and the system notifications in step with transfer events. The static helpers take the
 * fragment as their first argument and feed the list rows and the TransSummarizer held by the
 * OperatePanel: addTransfers registers items, updateProgress reports running bytes,
 * updateTransferState closes items and posts notifications, and sendUpdate throttles list
 * refreshes through the main-thread handler. onViewCreated must run before any of them, since it
 * builds the OperatePanel, the adapter and the list and registers the service connection.
 * onDestroyView detaches those listeners, drops queued handler messages and submits a stats
 * report. Taps reach onItemAction, onViewAction and handleAction, which choose a branch by the
 * mode value derived from the action code.
 */
package com.gallavik.xdrop.trans.session.fragment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallavik.xdrop.AppContext;
import com.gallavik.xdrop.AppItem2;
import com.gallavik.xdrop.AppQuery;
import com.gallavik.xdrop.AppUtils;
import com.gallavik.xdrop.AppUtils2;
import com.gallavik.xdrop.AvatarImageLoader;
import com.gallavik.xdrop.BaseActivity;
import com.gallavik.xdrop.BatchSendTask;
import com.gallavik.xdrop.BatchSender;
import com.gallavik.xdrop.BaseItemView;
import com.gallavik.xdrop.ChildItem;
import com.gallavik.xdrop.ClickTask;
import com.gallavik.xdrop.CommandHandler;
import com.gallavik.xdrop.ContentListener;
import com.gallavik.xdrop.ContentSession;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.DeviceInfo;
import com.gallavik.xdrop.DispatchTask2;
import com.gallavik.xdrop.ExpandChild;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.FilterHelper;
import com.gallavik.xdrop.HotspotManager;
import com.gallavik.xdrop.ErrorReporter;
import com.gallavik.xdrop.ItemKind;
import com.gallavik.xdrop.MainHandler;
import com.gallavik.xdrop.MessageRegistry;
import com.gallavik.xdrop.MultiTask;
import com.gallavik.xdrop.NotificationBuilder;
import com.gallavik.xdrop.NotificationController;
import com.gallavik.xdrop.OperatePanel;
import com.gallavik.xdrop.PeerInfo2;
import com.gallavik.xdrop.R;
import com.gallavik.xdrop.ScrollDispatcher;
import com.gallavik.xdrop.SectionItem;
import com.gallavik.xdrop.TransServiceConnection;
import com.gallavik.xdrop.ShareMixAdapter;
import com.gallavik.xdrop.ShareNotifier;
import com.gallavik.xdrop.ShareUserModel;
import com.gallavik.xdrop.SharePeerController;
import com.gallavik.xdrop.StatsReportTask2;
import com.gallavik.xdrop.StatusListener;
import com.gallavik.xdrop.StringUtils;
import com.gallavik.xdrop.SwitchClickListener;
import com.gallavik.xdrop.TaskCallback;
import com.gallavik.xdrop.TaskExecutor;
import com.gallavik.xdrop.TransSummarizer;
import com.gallavik.xdrop.TransTask;
import com.gallavik.xdrop.TransferDirection;
import com.gallavik.xdrop.TransferItem;
import com.gallavik.xdrop.TransferType;
import com.gallavik.xdrop.TransportService;
import com.gallavik.xdrop.UiActionTask;
import com.gallavik.xdrop.UserManager;
import com.gallavik.xdrop.ToastUtil;
import com.gallavik.xdrop.base.BaseDialogFragment;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.session.peerdata.PeerDataFragment;
import com.gallavik.xdrop.trans.session.transmenu.TransMenuDialogFragment;
import com.gallavik.xdrop.trans.session.view.TransStatsView;
import com.gallavik.xdrop.widget.PinnedExpandView;
import com.gallavik.xdrop.widget.ScrollListView;
import com.gallavik.xdrop.widget.dialog.ConfirmDialogFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Most work is driven from outside through the static helpers and the listener fields, all of
 * which hold a reference back to this fragment.
 */
public class TransFragment extends BaseTransFragment {
    public static final int DEFAULT_VALUE;
    public static final int zero = 0;
    /**
     * Listener objects are created with the fragment, so they exist before any view; onDestroyView
     * removes transferListener and statusListener from the BatchSender only when a service is
     * attached.
     */
    public final ContentListener transferListener = new ContentListener(this);
    public final StatusListener statusListener = new StatusListener(this);
    public final ScrollDispatcher scrollListener = new ScrollDispatcher(2, this);
    public final SwitchClickListener clickListener = new SwitchClickListener(3, this);
    public final HashMap pendingMap = new HashMap<>();
    /**
     * Runs on the main looper, so the list messages it receives (4097 from sendUpdate) are handled
     * on the UI thread; onDestroyView removes 4097, 4098 and 4099 so none arrive after the view is
     * gone.
     */
    public final MainHandler handler = new MainHandler(this, Looper.getMainLooper(), 4);
    /**
     * Can be null: engine() then falls back to the superclass engine, and the cancel-all branch of
     * handleAction checks for null before dispatching.
     */
    public BatchSender transferManager;
    public FilterHelper helper;
    /**
     * Set in onViewCreated to the same PinnedExpandView instance as tabIndicator.
     */
    public PinnedExpandView expandListView;
    /** The list, as the position helpers select in it. */
    public PinnedExpandView tabIndicator;
    /**
     * When this is non-null at onDestroyView, the peer controller's message listener and the
     * transfer listeners are detached; the field is then cleared.
     */
    public TransportService service;
    public SharePeerController peerController;
    /**
     * Created in onViewCreated; onResume, the static helpers and onDestroyView all read it without
     * a null check, so they rely on the view having been created. isTransferring is the only
     * member here that checks it for null.
     */
    public OperatePanel viewState;
    public ConfirmDialogFragment confirmDialog = null;
    public long startTime = 0L;
    public boolean ready;
    public boolean loading = false;
    public int retryCount = 0;
    public long sendIntervalMs = 0L;
    /**
     * updateTransferState and updateProgress both write this time. A completion therefore also
     * holds back progress: a progress call 30 ms after a completion is dropped, because 30 is
     * under the 50 ms limit.
     */
    public long lastUpdateTime = 0L;
    /**
     * Time of the last list-update message sent by sendUpdate. sendIntervalMs starts at 0, so the
     * first update that is not ready still goes out at once.
     */
    public long lastSendTime = 0L;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Posts a ClickTask to the pool only when three things hold: the fragment is visible,
     * pendingMap has entries and UserManager knows at least one user. Otherwise the call does
     * nothing.
     */
    public static void notifyPeers(TransFragment fragment) {
        if (fragment.isVisible()) {
            if (!fragment.pendingMap.isEmpty()) {
                if (!UserManager.getUsers().isEmpty()) {
                    TaskExecutor.postWithPoolNow(new ClickTask(fragment));
                }
            }
        }
    }

    /**
     * Applies the end or an intermediate state of one transfer to its row and to the summary.
     * succeeded adds its bytes to the done totals, and inProgress false means the item has ended.
     * The method returns early when no section matches the item's peer and session.
     */
    public static void updateTransferState(TransFragment transFragment, TransferItem transferItem, boolean succeeded, boolean inProgress) {
        transFragment.lastUpdateTime = System.currentTimeMillis();
        SectionItem sectionItemFindSection = transFragment.adapter.items.findSection(transferItem.peerId, transferItem.sessionId);
        if (sectionItemFindSection == null) {
            return;
        }
        // The child is looked up before the removal below, so the update further down still
        // reaches the row that existed on entry.
        ChildItem childItemFindChild2 = sectionItemFindSection.findChild(transferItem);
        // For an ended item, its row leaves the section; a section left with no children is
        // cleared.
        if (!inProgress) {
            ChildItem childItemFindChild = sectionItemFindSection.findChild(transferItem);
            if (childItemFindChild != null) {
                sectionItemFindSection.removeChild(childItemFindChild);
                if (!sectionItemFindSection.hasChildren()) {
                    sectionItemFindSection.clear();
                }
            }
        }
        if (!inProgress) {
            // The first child still listed under the item's key, if any, is reset. A null or empty
            // list yields no child.
            CopyOnWriteArrayList children = sectionItemFindSection.getChildren(transferItem.getKey());
            ChildItem childItem = (children == null || children.isEmpty()) ? null : (ChildItem) children.get(0);
            if (childItem != null) {
                childItem.reset();
            }
        }
        if (childItemFindChild2 != null) {
            childItemFindChild2.update(transferItem, inProgress);
            if (!inProgress) {
                TransSummarizer transSummarizer2 = transFragment.viewState.summarizer;
                // A success adds the item's size to both doneSize and transferredBytes and takes
                // it out of the active and pending lists. For example, doneSize 3000 and size 500
                // give 3500.
                if (succeeded) {
                    long j = transSummarizer2.doneSize;
                    long j2 = transferItem.size;
                    transSummarizer2.doneSize = j + j2;
                    transSummarizer2.transferredBytes += j2;
                    CopyOnWriteArrayList copyOnWriteArrayList = transSummarizer2.activeItems;
                    copyOnWriteArrayList.remove(transferItem);
                    CopyOnWriteArrayList copyOnWriteArrayList2 = transSummarizer2.pendingItems;
                    copyOnWriteArrayList2.remove(transferItem);
                    // A received file that is an app is recorded once in receivedApps, tagged with
                    // the result of comparing its version code against the installed package.
                    if (transferItem.getKind() == ItemKind.ITEM && transferItem.direction == TransferDirection.RECEIVE) {
                        FileItem file = transferItem.getFile();
                        if (file instanceof AppItem2) {
                            CopyOnWriteArrayList copyOnWriteArrayList3 = transSummarizer2.receivedApps;
                            if (!copyOnWriteArrayList3.contains(file)) {
                                AppItem2 appItem2 = (AppItem2) file;
                                appItem2.update(AppUtils2.compareVersion(AppContext.application, appItem2.versionCode, appItem2.packageName), "received_app_status");
                                copyOnWriteArrayList3.add(appItem2);
                            }
                        }
                    }
                }
                TransSummarizer transSummarizer3 = transFragment.viewState.summarizer;
                transSummarizer3.update();
                // While some item is unfinished, only the progress notification is refreshed and the
                // summary notification below is skipped.
                if (!transFragment.adapter.items.isFinished()) {
                    BaseActivity baseActivity = transFragment.activity;
                    TransSummarizer transSummarizer4 = transFragment.viewState.summarizer;
                    ShareNotifier.showProgressNotification(baseActivity, transSummarizer4.totalSize, transSummarizer4.getDoneSize());
                    return;
                }
                Context context = transFragment.activity;
                // Status 0 from the list selects the success subtitle; any other status selects
                // the failure subtitle.
                boolean z3 = transFragment.adapter.items.getStatus() == 0;
                // Needs a non-null activity. channelId is set to 3 before the notification is
                // built.
                if (context != null && StringUtils.getMode(ShareNotifier.channelId) <= 2) {
                    ShareNotifier.channelId = 3;
                    String str = ShareNotifier.CHANNEL_ID;
                    NotificationBuilder notificationBuilderCreateNotificationBuilder = AppUtils.createNotificationBuilder(context, str);
                    int i2 = R.drawable.notification_small_icon;
                    Notification notification = notificationBuilderCreateNotificationBuilder.notification;
                    notification.icon = i2;
                    notificationBuilderCreateNotificationBuilder.setTitle(context.getString(R.string.share_notification_title_common));
                    notificationBuilderCreateNotificationBuilder.setText(context.getString(R.string.share_notification_title_common));
                    if (z3) {
                        notificationBuilderCreateNotificationBuilder.setSubText(context.getString(R.string.share_notification_transmission_summary_success));
                    } else {
                        notificationBuilderCreateNotificationBuilder.setSubText(context.getString(R.string.share_notification_transmission_summary_failure));
                    }
                    notification.when = System.currentTimeMillis();
                    notificationBuilderCreateNotificationBuilder.setAutoCancel(true);
                    // The notification reopens TransActivity.
                    Intent intent = new Intent(context, (Class<?>) TransActivity.class);
                    intent.setFlags(536870912);
                    // The same number serves as the PendingIntent request code and the
                    // notification id, so a later notify with that id replaces this notification.
                    // The flag value passed depends on whether the SDK level is 31 or higher.
                    notificationBuilderCreateNotificationBuilder.contentIntent = PendingIntent.getActivity(context, 53672839, intent, Build.VERSION.SDK_INT >= 31 ? 201326592 : 134217728);
                    Notification notificationBuild = notificationBuilderCreateNotificationBuilder.build();
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
                    // Channels exist only from API 26, so the channel is created just on those
                    // levels before notify.
                    if (Build.VERSION.SDK_INT >= 26) {
                        notificationManager.createNotificationChannel(AppUtils.createNotificationChannel(str, "ShareActivity"));
                    }
                    notificationManager.notify(53672839, notificationBuild);
                }
            }
        }
    }

    /**
     * Adds newly announced transfers to the list and the summary. Each item is marked with status
     * 1 even if it is already present. Only items not yet in allItems add to totalSize and
     * queuedItems, so repeats are not counted twice.
     */
    public static void addTransfers(TransFragment transFragment, Collection collection) {
        for (TransferItem transferItem : (Collection<TransferItem>) collection) {
            // A session seen for the first time gets its group row (status 1: live).
            if (transFragment.adapter.items.findSection(transferItem.peerId, transferItem.sessionId) == null) {
                ContentSession session = new ContentSession();
                session.sessionId = transferItem.sessionId;
                session.deviceId = transferItem.peerId;
                session.peerId = transferItem.peerId;
                PeerInfo2 peer = UserManager.findUser(transferItem.peerId);
                // An unknown peer is shown by its peer id instead of a name.
                session.name = peer != null ? peer.name : transferItem.peerId;
                session.time = System.currentTimeMillis();
                transFragment.adapter.items.addSession(session, 1, transferItem.direction);
            }
            transFragment.adapter.items.updateItem(transferItem, 1);
            TransSummarizer transSummarizer = transFragment.viewState.summarizer;
            CopyOnWriteArrayList copyOnWriteArrayList = transSummarizer.allItems;
            // Example: items of 100 and 200 bytes raise totalSize by 300. Announcing the 100-byte
            // item again marks its row but adds nothing.
            if (copyOnWriteArrayList.contains(transferItem)) {
                continue;
            }
            copyOnWriteArrayList.add(transferItem);
            transSummarizer.totalSize += transferItem.getSize();
            transSummarizer.queuedItems.add(transferItem);
        }
    }

    /**
     * Asks the main handler to refresh rows for a batch of updated items. The section is found
     * from the first item only, so the batch is expected to belong to one peer and session. A null
     * or empty list, or an unknown section, sends nothing.
     */
    public static void sendUpdate(TransFragment transFragment, List list) {
        if (list != null) {
            if (!list.isEmpty()) {
                TransferItem transferItem = (TransferItem) list.get(0);
                SectionItem sectionItemFindSection = transFragment.adapter.items.findSection(transferItem.peerId, transferItem.sessionId);
                if (sectionItemFindSection == null) {
                    return;
                }
                MainHandler mainHandler = transFragment.handler;
                // When the section reports the item as ready, the list goes out at once and the
                // interval check is skipped.
                if (sectionItemFindSection.isReady(transferItem)) {
                    transFragment.lastSendTime = System.currentTimeMillis();
                    mainHandler.sendMessage(mainHandler.obtainMessage(4097, list));
                    return;
                }
                long jCurrentTimeMillis = System.currentTimeMillis();
                // Inside the interval, any queued 4097 is replaced by one empty 4097 delayed by
                // 1000 ms. That message carries no list. For example, with a 2000 ms interval and
                // the last send 1500 ms ago, the update is deferred.
                if (jCurrentTimeMillis - transFragment.lastSendTime < transFragment.sendIntervalMs) {
                    mainHandler.removeMessages(4097);
                    mainHandler.sendEmptyMessageDelayed(4097, 1000L);
                    return;
                }
                transFragment.lastSendTime = jCurrentTimeMillis;
                mainHandler.sendMessage(mainHandler.obtainMessage(4097, list));
                // Larger sections are refreshed less often
                int size = sectionItemFindSection.childMap.values().size();
                // The interval is chosen from the section's child count after each send. For
                // example, 300 children give 5000 ms and 90 give 1000 ms. Under 80 children the
                // interval keeps its previous value.
                if (size >= 400) {
                    transFragment.sendIntervalMs = 10000L;
                } else if (size >= 240) {
                    transFragment.sendIntervalMs = 5000L;
                } else if (size >= 160) {
                    transFragment.sendIntervalMs = 2000L;
                } else if (size >= 80) {
                    transFragment.sendIntervalMs = 1000L;
                }
            }
        }
    }

    /**
     * Reports running progress of one item, at most once every 50 ms.
     */
    public static void updateProgress(TransFragment transFragment, TransferItem transferItem, long current, long progress) {
        long jCurrentTimeMillis = System.currentTimeMillis();
        // Progress updates are throttled to one every 50 ms
        if (jCurrentTimeMillis - transFragment.lastUpdateTime >= 50L) {
            transFragment.lastUpdateTime = jCurrentTimeMillis;
            TransSummarizer transSummarizer = transFragment.viewState.summarizer;
            // The first report for an item adds it to activeItems; later reports take it out of
            // pendingItems if it is still there.
            CopyOnWriteArrayList copyOnWriteArrayList = transSummarizer.activeItems;
            if (!copyOnWriteArrayList.contains(transferItem)) {
                copyOnWriteArrayList.add(transferItem);
            } else {
                CopyOnWriteArrayList copyOnWriteArrayList2 = transSummarizer.pendingItems;
                if (copyOnWriteArrayList2.contains(transferItem)) {
                    copyOnWriteArrayList2.remove(transferItem);
                }
            }
            // The summary is recomputed before the row is touched, so the totals move even when no
            // section matches and the method returns early.
            transSummarizer.update();
            SectionItem sectionItemFindSection = transFragment.adapter.items.findSection(transferItem.peerId, transferItem.sessionId);
            if (sectionItemFindSection == null) {
                return;
            }
            ChildItem childItemFindChild = sectionItemFindSection.findChild(transferItem);
            if (childItemFindChild != null) {
                sectionItemFindSection.activeChildren.remove(childItemFindChild);
                sectionItemFindSection.childList.remove(childItemFindChild);
            }
            ChildItem childItemFindChild2 = sectionItemFindSection.findChild(transferItem);
            if (childItemFindChild2 == null) {
                return;
            }
            childItemFindChild2.setProgress(transferItem, progress);
            BaseActivity baseActivity = transFragment.activity;
            TransSummarizer transSummarizer2 = transFragment.viewState.summarizer;
            // Uses the same total and done figures as the notification in updateTransferState.
            ShareNotifier.showProgressNotification(baseActivity, transSummarizer2.totalSize, transSummarizer2.getDoneSize());
        }
    }

    public final void onConnectionChanged(boolean connected) {
    }

    @Override
    public final void onItemAction(int i, ChildItem childItem) {
        int mode = StringUtils.getMode(i);
        if (mode != 0) {
            if (mode != 1) {
                if (mode == 2 && childItem.status != 2) {
                    TaskExecutor.postTaskNow(new TransTask(this, childItem, 0));
                }
            } else {
                openChild(childItem);
            }
        } else {
            TaskExecutor.postTaskNow(new TransTask(this, childItem, 1));
        }
    }

    @Override
    public final void onViewAction(int i, BaseItemView baseItemView) {
        if (baseItemView instanceof ExpandChild) {
            Object obj = ((ExpandChild) baseItemView).data;
            if (obj instanceof ShareUserModel) {
                ShareUserModel shareUserModel = (ShareUserModel) obj;
                if (i == 1) {
                    SharePeerController sharePeerController = this.peerController;
                    ContentType contentType = shareUserModel.shareType;
                    // Action 1 toggles the peer data dialog: if one is open, it is dismissed and
                    // nothing else happens.
                    BaseDialogFragment baseDialogFragment = sharePeerController.peerDataFragment;
                    if (baseDialogFragment != null) {
                        baseDialogFragment.dismissSafely();
                        sharePeerController.peerDataFragment = null;
                        return;
                    }
                    String str = shareUserModel.shareUserId;
                    PeerInfo2 peerInfo2FindUser = UserManager.findUser(str);
                    // Unknown users are ignored, and offline users get a toast instead of the
                    // dialog.
                    if (peerInfo2FindUser == null) {
                        return;
                    }
                    if (!peerInfo2FindUser.online) {
                        ToastUtil.show(R.string.share_session_request_user_offline, 0);
                        return;
                    }
                    int i2 = shareUserModel.shareState;
                    // A share state of 1 or 3 becomes 2, a reject message is sent and the row is
                    // redrawn, all before the dialog is shown.
                    if (i2 == 1 || i2 == 3) {
                        shareUserModel.shareState = 2;
                        sharePeerController.sendRejectMessage(str, contentType, "peer_data_request");
                        shareUserModel.notifyChanged();
                    }
                    String str2 = peerInfo2FindUser.name;
                    PeerDataFragment peerDataFragment = new PeerDataFragment(sharePeerController.activity, contentType);
                    sharePeerController.peerDataFragment = peerDataFragment;
                    peerDataFragment.peerData = shareUserModel;
                    // The dialog's expand handler is an AppQuery bound to the controller and the
                    // peer's display name.
                    peerDataFragment.expandHandler = new AppQuery(sharePeerController, str2, 22);
                    peerDataFragment.show(sharePeerController.activity.getSupportFragmentManager(), "peer_app");
                }
            } else if (obj instanceof ChildItem) {
                handleAction(i, ((ChildItem) obj).section);
            } else if (obj instanceof SectionItem) {
                handleAction(i, (SectionItem) obj);
            }
        }
    }

    /**
     * Any exception from the dispatch is caught and dropped, so a failure here leaves the list
     * unchanged without telling the caller.
     */
    public final void onFilesChanged(TransferDirection transferDirection, ArrayList arrayList) {
        try {
            this.transferManager.dispatch(transferDirection, arrayList);
        } catch (Exception e) {
        }
    }

    /**
     * Received batches go to a BatchSendTask. Other directions go to a MultiTask, and only when
     * the list is non-empty. Exceptions are caught and dropped.
     */
    public final void onBatchChanged(TransferDirection transferDirection, String str, List list) {
        try {
            if (transferDirection == TransferDirection.RECEIVE) {
                BatchSender batchSender = this.transferManager;
                TaskExecutor.postRunnable(new BatchSendTask(batchSender, list, 0));
            } else {
                BatchSender batchSender2 = this.transferManager;
                if (!list.isEmpty()) {
                    TaskExecutor.postRunnable(new MultiTask(batchSender2, str, list));
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.share_session_fragment, viewGroup, false);
    }

    @Override
    public final void onDestroyView() {
        OperatePanel operatePanel = this.viewState;
        UserManager.removeListener(operatePanel.peerListener);
        TransportService transportService = operatePanel.service;
        if (transportService != null) {
            ((TranService) transportService).messageRegistry.commandReceivers.removeElement(operatePanel.transportListener);
        }
        HotspotManager hotspotManager = operatePanel.hotspot;
        if (hotspotManager != null) {
            hotspotManager.unregister(operatePanel.hotspotListener);
            operatePanel.hotspot = null;
        }
        TaskCallback taskCallback = operatePanel.task;
        if (taskCallback != null) {
            taskCallback.removeListener(operatePanel.taskListener);
            operatePanel.task = null;
        }
        operatePanel.adapter.callback = null;
        // The peer controller and transfer listeners are detached only when a service was
        // attached.
        if (this.service != null) {
            SharePeerController sharePeerController = this.peerController;
            MessageRegistry messageRegistry = ((TranService) sharePeerController.service).messageRegistry;
            if (messageRegistry != null) {
                messageRegistry.removeListener("peer_data");
            }
            sharePeerController.service = null;
            BatchSender batchSender = this.transferManager;
            ContentListener contentListener = this.transferListener;
            batchSender.listeners.remove(contentListener);
            BatchSender batchSender2 = this.transferManager;
            StatusListener statusListener = this.statusListener;
            batchSender2.statusListeners.remove(statusListener);
        }
        MainHandler mainHandler = this.handler;
        mainHandler.removeMessages(4098);
        mainHandler.removeMessages(4099);
        mainHandler.removeMessages(4097);
        this.service = null;
        NotificationController.unregister(this.activity.getApplicationContext());
        // A stats report is submitted only when the application context exists and the adapter's
        // file list has entries.
        Application application = AppContext.application;
        CopyOnWriteArrayList copyOnWriteArrayList = (CopyOnWriteArrayList) this.adapter.items.fileList;
        if (application != null && copyOnWriteArrayList != null && !copyOnWriteArrayList.isEmpty()) {
            TaskExecutor.submitToFixedPool(new StatsReportTask2(copyOnWriteArrayList, application, 1));
        }
        super.onDestroyView();
    }

    @Override
    public final void onResume() {
        super.onResume();
        this.viewState.reset();
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        boolean isSending;
        OperatePanel operatePanel = new OperatePanel();
        this.viewState = operatePanel;
        BaseActivity baseActivity = this.activity;
        operatePanel.activity = baseActivity;
        operatePanel.rootView = view;
        Object obj = ((TransActivity) baseActivity).portalType;
        TransferType transMode = TransferType.RECEIVE;
        // Any portal type other than RECEIVE counts as sending; the two flags are always opposite.
        if (obj != transMode) {
            isSending = true;
        } else {
            isSending = false;
        }
        operatePanel.sending = isSending;
        operatePanel.receiving = !isSending;
        operatePanel.adapter = new CommandHandler(operatePanel.activity);
        view.findViewById(R.id.back_view).setOnClickListener(operatePanel.clickListener);
        view.findViewById(R.id.right).setOnClickListener(operatePanel.clickListener);
        operatePanel.title = (TextView) view.findViewById(R.id.title);
        TransStatsView transStatsView = (TransStatsView) view.findViewById(R.id.summary_view);
        operatePanel.summaryView = transStatsView;
        transStatsView.setTransSummarizer(operatePanel.summarizer);
        operatePanel.topBg = (ImageView) view.findViewById(R.id.right_top_bg);
        operatePanel.topCenterText = (TextView) view.findViewById(R.id.right_top_center_view);
        operatePanel.progressBar = view.findViewById(R.id.progressbar);
        View viewFindViewById = view.findViewById(R.id.userlist_bar);
        operatePanel.userListBar = viewFindViewById;
        operatePanel.detailText = (TextView) viewFindViewById.findViewById(R.id.detail);
        Button button = (Button) operatePanel.userListBar.findViewById(R.id.operate);
        operatePanel.operateButton = button;
        button.setOnClickListener(operatePanel.clickListener);
        ScrollListView scrollListView = (ScrollListView) view.findViewById(R.id.userlist);
        operatePanel.userList = scrollListView;
        scrollListView.setAdapter(operatePanel.adapter);
        operatePanel.userList.setOnItemClickListener(null);
        View viewFindViewById2 = view.findViewById(R.id.bg_mask);
        operatePanel.bgMask = viewFindViewById2;
        viewFindViewById2.setOnClickListener(operatePanel.clickListener);
        operatePanel.wifiQrIcon = (ImageView) operatePanel.userListBar.findViewById(R.id.user_view_wifi_qrcode_icon);
        operatePanel.localIcon = (ImageView) operatePanel.userListBar.findViewById(R.id.local_icon);
        AvatarImageLoader.loadLocalAvatar(operatePanel.activity, operatePanel.localIcon);
        ((TextView) view.findViewById(R.id.nickname)).setText(DeviceInfo.getNickname());
        // The local type label is visible only when receiving, and the user list adapter is
        // enabled only when not receiving.
        operatePanel.userListBar.findViewById(R.id.local_type).setVisibility(!operatePanel.receiving ? 4 : 0);
        operatePanel.adapter.enabled = !operatePanel.receiving;
        operatePanel.bindViews();
        // super.onViewCreated runs before this.adapter and expandListView are assigned here.
        super.onViewCreated(view, bundle);
        PinnedExpandView pinnedExpandView = (PinnedExpandView) view.findViewById(R.id.listview);
        this.expandListView = pinnedExpandView;
        this.tabIndicator = pinnedExpandView;
        pinnedExpandView.setExpandType(3);
        this.expandListView.setOnScrollListener(this.scrollListener);
        ShareMixAdapter shareMixAdapter = new ShareMixAdapter(this.activity, this);
        this.adapter = shareMixAdapter;
        // Photo rows show three items per row.
        shareMixAdapter.photosPerRow = 3;
        this.expandListView.setAdapter(shareMixAdapter);
        view.findViewById(R.id.btn_send).setOnClickListener(this.clickListener);
        view.findViewById(R.id.tips).setOnClickListener(this.clickListener);
        NotificationController.register(this.activity.getApplicationContext(), new TransServiceConnection(this));
    }

    /**
     * Routes a section action by mode: 0 cancels running items, 4 and 5 set the checked state, 1
     * opens the section, 2 and 3 dispatch it, and 7 toggles the menu. A null section or any other
     * mode does nothing.
     */
    public final void handleAction(int i, SectionItem sectionItem) {
        if (sectionItem == null) {
            return;
        }
        int mode = StringUtils.getMode(i);
        if (mode == 0) {
            // Cancel all: every item of the section still waiting or running ends.
            ArrayList running = new ArrayList();
            for (Object row : sectionItem.children) {
                // Rows that are not ChildItem, and transfers already finished, are left out.
                if (row instanceof ChildItem && !((ChildItem) row).transfer.isFinished()) {
                    running.add(((ChildItem) row).transfer);
                }
            }
            BatchSender sender = this.transferManager;
            if (sender != null && !running.isEmpty()) {
                TransferDirection direction = sectionItem.direction;
                // The dispatch runs on the sender's executor with the section's direction; nothing
                // is submitted without a sender or when no item is still running.
                sender.executor.submit(() -> sender.dispatch(direction, running));
            }
            return;
        }
        if (mode == 4 || mode == 5) {
            // Mode 5 checks the section and mode 4 unchecks it.
            setSectionChecked(sectionItem, mode == 5);
            return;
        }
        if (mode == 1) {
            openSection(sectionItem);
            return;
        }
        if (mode == 2 || mode == 3) {
            // A section whose status is 2 is not dispatched again.
            if (sectionItem.status != 2) {
                TaskExecutor.postWithPoolNow(new DispatchTask2(this, sectionItem, 0));
            }
            return;
        }
        if (mode == 7) {
            // If the menu is already open it is dismissed instead, so a second tap closes it.
            BaseDialogFragment baseDialogFragment = this.menuDialog;
            if (baseDialogFragment != null) {
                baseDialogFragment.dismissSafely();
                this.menuDialog = null;
                return;
            }
            TransMenuDialogFragment transMenuDialogFragment = new TransMenuDialogFragment(this.activity);
            this.menuDialog = transMenuDialogFragment;
            // The menu's controller also becomes this fragment's callback.
            transMenuDialogFragment.menuController = new ErrorReporter(28, this);
            this.callback = transMenuDialogFragment.menuController;
            transMenuDialogFragment.menuData = sectionItem;
            transMenuDialogFragment.show(this.activity.getSupportFragmentManager(), "show_menu");
        }
    }

    @Override
    public BatchSender engine() {
        return this.transferManager != null ? this.transferManager : super.engine();
    }

    /** Whether some item of this screen is still waiting or running. */
    public final boolean isTransferring() {
        return this.viewState != null && this.viewState.summarizer.isTransferring();
    }

    public final void postMessage(String str) {
        // Runs a UiActionTask carrying the string and code 6 through TaskExecutor.
        TaskExecutor.execute(new UiActionTask(this, str, 6));
    }

    /** Redraws the list after rows were added. */
    public final void refresh() {
        refreshList();
    }

    public final void refreshList() {
        // Rows added since the last commit are shown and the view redrawn before groups are
        // expanded again.
        this.adapter.items.commit();
        this.adapter.notifyDataSetChanged();
        this.expandListView.setGroupExpanded(-1, true);
    }
}
