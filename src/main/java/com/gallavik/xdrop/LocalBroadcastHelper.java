package com.gallavik.xdrop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gallavik.xdrop.trans.dlg.BaseDlg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Three roles share this class.
 * <ul>
 * <li>getInstance(context): in-process broadcasts. Receivers registered here get intents sent
 * through sendBroadcast on the main thread; nothing leaves the process.</li>
 * <li>Dialog host (kind 1): the stack of shown dialogs, the window manager holding floating ones
 * and the page container holding the others, plus the hosting activity.</li>
 * <li>Wi-Fi monitor (kind 2) and its clients (no-arg): the monitor keeps the current SSID in
 * value, its listeners in items, a registered-once flag in state, the receiver and its context in
 * source. A client keeps its owner in receiver, the peers in items, its listener in value, its
 * status in state and the monitor it listens to in source.</li>
 * </ul>
 */
public class LocalBroadcastHelper {
    private static final int MSG_EXEC_PENDING_BROADCASTS = 1;
    private static final Object LOCK = new Object();
    private static LocalBroadcastHelper instance;

    // ---- dialog host
    /** Shown dialogs (BaseDlg), the newest last. */
    public final Object dialogStack = new Stack<BaseDlg>();
    /** WindowManager holding floating dialogs. */
    public Object windowManager;
    /** ViewGroup holding the other dialogs. */
    public Object container;
    /** The activity the dialogs belong to. */
    public Object host;

    // ---- Wi-Fi monitor and its clients
    public Object receiver;
    public Object items;
    public Object value;
    public Object state;
    public Object source;

    // ---- local broadcasts
    private Context appContext;
    private Handler handler;
    private final HashMap<BroadcastReceiver, ArrayList<ReceiverRecord>> receivers = new HashMap<>();
    private final HashMap<String, ArrayList<ReceiverRecord>> actions = new HashMap<>();
    private final ArrayList<PendingBroadcast> pending = new ArrayList<>();

    public LocalBroadcastHelper() {
    }

    /** kind 1 is a dialog host, kind 2 a Wi-Fi monitor that still has to register its receiver. */
    public LocalBroadcastHelper(int kind) {
        if (kind == 2) {
            this.items = new CopyOnWriteArrayList();
            this.state = new AtomicBoolean(false);
            this.receiver = new WifiStateReceiver(this);
        }
    }

    public static LocalBroadcastHelper getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                LocalBroadcastHelper helper = new LocalBroadcastHelper();
                helper.appContext = context.getApplicationContext();
                helper.handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == MSG_EXEC_PENDING_BROADCASTS) {
                            instance.executePendingBroadcasts();
                        } else {
                            super.handleMessage(msg);
                        }
                    }
                };
                instance = helper;
            }
            return instance;
        }
    }

    // ---------------------------------------------------------------- dialog host

    /** The shown dialog whose id is dlgId, the newest first; null when none is shown. */
    public final BaseDlg findDialog(String dlgId) {
        Stack<BaseDlg> stack = (Stack<BaseDlg>) this.dialogStack;
        for (int i = stack.size() - 1; i >= 0; i--) {
            BaseDlg dlg = stack.get(i);
            if (dlg != null && dlgId != null && dlgId.equals(dlg.getDlgId())) {
                return dlg;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- Wi-Fi monitor clients

    /** A copy of the peers this client holds. */
    public final synchronized ArrayList getItems() {
        return this.items == null ? new ArrayList() : new ArrayList((List) this.items);
    }

    /**
     * Detaches this client from its monitor. The last client to leave unregisters the monitor's
     * receiver, so a later client registers it again.
     */
    public final void release() {
        synchronized (this) {
            if (this.items instanceof List) {
                ((List) this.items).clear();
            }
        }
        if (!(this.source instanceof LocalBroadcastHelper)) {
            return;
        }
        LocalBroadcastHelper monitor = (LocalBroadcastHelper) this.source;
        synchronized (monitor) {
            if (monitor.items instanceof List) {
                ((List) monitor.items).remove(this.value);
                if (!((List) monitor.items).isEmpty()) {
                    return;
                }
            }
            if (monitor.state instanceof AtomicBoolean && ((AtomicBoolean) monitor.state).compareAndSet(true, false)
                    && monitor.source instanceof Context && monitor.receiver instanceof BroadcastReceiver) {
                try {
                    ((Context) monitor.source).unregisterReceiver((BroadcastReceiver) monitor.receiver);
                } catch (IllegalArgumentException ignored) {
                    // it was not registered
                }
            }
        }
    }

    // ---------------------------------------------------------------- local broadcasts

    public final void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        synchronized (this.receivers) {
            ReceiverRecord record = new ReceiverRecord(filter, broadcastReceiver);
            ArrayList<ReceiverRecord> filters = this.receivers.get(broadcastReceiver);
            if (filters == null) {
                filters = new ArrayList<>(1);
                this.receivers.put(broadcastReceiver, filters);
            }
            filters.add(record);
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = this.actions.get(action);
                if (entries == null) {
                    entries = new ArrayList<>(1);
                    this.actions.put(action, entries);
                }
                entries.add(record);
            }
        }
    }

    public final void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        synchronized (this.receivers) {
            ArrayList<ReceiverRecord> filters = this.receivers.remove(broadcastReceiver);
            if (filters == null) {
                return;
            }
            for (ReceiverRecord record : filters) {
                record.dead = true;
                for (int i = 0; i < record.filter.countActions(); i++) {
                    String action = record.filter.getAction(i);
                    ArrayList<ReceiverRecord> entries = this.actions.get(action);
                    if (entries != null) {
                        for (int k = entries.size() - 1; k >= 0; k--) {
                            if (entries.get(k).receiver == broadcastReceiver) {
                                entries.remove(k);
                            }
                        }
                        if (entries.isEmpty()) {
                            this.actions.remove(action);
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues intent for every receiver whose filter matches and schedules delivery on the main
     * thread. Returns whether any receiver matched.
     */
    public final boolean sendBroadcast(Intent intent) {
        synchronized (this.receivers) {
            String action = intent.getAction();
            String type = this.appContext != null ? intent.resolveTypeIfNeeded(this.appContext.getContentResolver()) : intent.getType();
            Set<String> categories = intent.getCategories();
            ArrayList<ReceiverRecord> entries = action == null ? null : this.actions.get(action);
            if (entries == null) {
                return false;
            }
            ArrayList<ReceiverRecord> matched = null;
            for (ReceiverRecord record : entries) {
                if (record.broadcasting) {
                    continue;
                }
                int match = record.filter.match(action, type, intent.getScheme(), intent.getData(), categories, "LocalBroadcastHelper");
                if (match >= 0) {
                    if (matched == null) {
                        matched = new ArrayList<>();
                    }
                    matched.add(record);
                    record.broadcasting = true;
                }
            }
            if (matched == null) {
                return false;
            }
            for (ReceiverRecord record : matched) {
                record.broadcasting = false;
            }
            this.pending.add(new PendingBroadcast(intent, matched));
            if (!this.handler.hasMessages(MSG_EXEC_PENDING_BROADCASTS)) {
                this.handler.sendEmptyMessage(MSG_EXEC_PENDING_BROADCASTS);
            }
            return true;
        }
    }

    /** Delivers every queued broadcast now, on the calling thread. */
    public final void executePendingBroadcasts() {
        while (true) {
            PendingBroadcast[] batch;
            synchronized (this.receivers) {
                if (this.pending.isEmpty()) {
                    return;
                }
                batch = this.pending.toArray(new PendingBroadcast[0]);
                this.pending.clear();
            }
            for (PendingBroadcast broadcast : batch) {
                for (ReceiverRecord record : broadcast.receivers) {
                    // A receiver unregistered after the send gets nothing.
                    if (!record.dead) {
                        record.receiver.onReceive(this.appContext, broadcast.intent);
                    }
                }
            }
        }
    }

    private static final class ReceiverRecord {
        final IntentFilter filter;
        final BroadcastReceiver receiver;
        boolean broadcasting;
        boolean dead;

        ReceiverRecord(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }

    private static final class PendingBroadcast {
        final Intent intent;
        final ArrayList<ReceiverRecord> receivers;

        PendingBroadcast(Intent intent, ArrayList<ReceiverRecord> receivers) {
            this.intent = intent;
            this.receivers = receivers;
        }
    }
}
