/*
 * Dispatches peer state changes and peer updates to one of four targets, chosen by the mode fixed
 * at construction and reached through a weak reference. onStateChange runs its mode-specific
 * reaction and then calls onPeerUpdate with the same code, so update handling follows every state
 * change. Depending on mode, updates do one of four things: queue peers for confirmation on the
 * sharing page, move the scan screen out of connecting, store peers and their icons in the SQLite
 * user table, or post online and offline messages and refresh the share notification. UI work goes
 * through runOnUiThread or TaskExecutor rather than running inline.
 */
package com.gallavik.xdrop;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.text.TextUtils;

import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;
import com.gallavik.xdrop.trans.session.fragment.TransFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Routes session callbacks by mode to the object in contextRef: 0 HotspotSharePage, 1
 * ScanPresenter, 2 TranService, anything else TransActivity. Each branch does nothing once the
 * referent is cleared.
 */
public final class TransEventHandler implements SessionListener {

    /**
     * Selects the switch branch in both callbacks: 0, 1 and 2 pick their own case, and any other
     * value, such as the 3 set by the activity constructor, falls to the default branch.
     */
    public final int mode;

    /**
     * The referent is cast to a different type per mode, so the stored object must match the mode
     * or the cast throws ClassCastException.
     */
    public WeakReference contextRef;

    /**
     * Sets only the mode and leaves contextRef null, so it must be assigned before any callback,
     * because every onPeerUpdate branch calls contextRef.get().
     */
    public TransEventHandler(int context) {

        mode = context;
    }

    private final void onPeerFound(int state, PeerInfo2 peerInfo) {
    }

    private final void onPeerLost(int state, PeerInfo2 peerInfo) {
    }

    @Override
    public final void onStateChange(int state, PeerInfo2 peerInfo) {
        // Mode 1 acts on state changes first; every mode then handles users coming online (1) and
        // going offline (2) as peer updates.
        switch (mode) {
            case 0:
                break;
            case 1: {
                ScanPresenter session = (ScanPresenter) contextRef.get();
                if (session != null) {
                    // State 2 matters only while the presenter is in ordinal 4 or 6, and the
                    // connect attempt is then abandoned on the UI thread.
                    if (state == 2 && (StringUtils.equalsOrdinal(session.state, 4) || StringUtils.equalsOrdinal(session.state, 6))) {
                        session.activity.runOnUiThread(session::onConnectTimeout);
                        // The rejection text appears only when the peer itself exited during
                        // ordinal 4, not during ordinal 6.
                        if (peerInfo.exited && StringUtils.equalsOrdinal(session.state, 4)) {
                            String string = session.activity.getResources().getString(R.string.share_discover_confirm_reject);
                            TaskExecutor.execute(new UiTask(17, string));
                        }
                    }
                }
                break;
            }
            case 2: {
                TranService transService = (TranService) contextRef.get();
                if (transService != null) {
                    int flags = TranService.NO_FLAGS;
                    // A peer that comes online may offer a newer build of this app.
                    if (state == UserManager.STATE_ONLINE) {
                        TaskExecutor.submitToFixedPool(new BackgroundTask(transService, 7));
                    }
                }
                break;
            }
            default:
                break;
        }
        onPeerUpdate(state, peerInfo);
    }

    @Override
    public final void onPeerUpdate(int i, PeerInfo2 peerInfo2) {
        // Changed only in mode 1, when the current group's owner is found, so the default branch
        // always uses its initial value as the fallback owner name.
        String str = "";
        boolean z = false;
        switch (mode) {
            case 0: {
                HotspotSharePage sharer = (HotspotSharePage) contextRef.get();
                if (sharer != null) {
                    // Ordinal 1 enables hotspot discovery, and ordinal 0 handles the peer as new
                    // or already known; any other ordinal does nothing.
                    int ordinal = StringUtils.ordinal(i);
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            sharer.enableHotspotDiscovery();
                        }
                    } else if (peerInfo2.isNew) {
                        // Cleared first, so a later update for the same peer takes the
                        // PendingPeerTask code 1 path instead of being queued again.
                        peerInfo2.isNew = false;
                        // A peer is queued only when its id is not yet in items and automatic
                        // connection is off; the preference defaults to true, so with nothing
                        // stored the peer goes to the RejectUserTask below.
                        if (!sharer.items.contains(peerInfo2.id)
                                && !new Preferences(AppContext.context).getBoolean("KEY_CONNECT_AUTOMATIC", true)) {
                            // Queue the peer for manual confirmation; only the first one opens the prompt
                            ArrayList arrayList = sharer.listeners;
                            // List.contains relies on PeerInfo2 equality to drop duplicates; with
                            // the list empty, the first peer starts PendingPeerTask code 0 and
                            // brings the size to 1, so a second peer is only appended.
                            if (!arrayList.contains(peerInfo2)) {
                                if (arrayList.size() == 0) {
                                    TaskExecutor.execute(new PendingPeerTask(sharer, peerInfo2, 0));
                                }
                                arrayList.add(peerInfo2);
                            }
                        } else {
                            MessageRegistry controller = ((TranService) sharer.service).messageRegistry;
                            TaskExecutor.postTaskNow(new RejectUserTask(controller, peerInfo2.id, true));
                        }
                    } else {
                        // A peer that was already seen is handed to PendingPeerTask with code 1
                        // and not to the confirmation queue.
                        TaskExecutor.execute(new PendingPeerTask(sharer, peerInfo2, 1));
                    }
                }
                return;
            }
            case 1: {
                ScanPresenter listener = (ScanPresenter) contextRef.get();
                if (listener != null) {
                    // Ordinal 1 is handled as the peer going away and 0 as an arrival; any other
                    // ordinal is checked only for the kicked state.
                    int ordinal = StringUtils.ordinal(i);
                    if (ordinal != 0) {
                        if (ordinal == 1) {
                            DeviceInfo2 device = listener.connecting;
                            // Only the device being connected to matters, matched by network id;
                            // TextUtils.equals treats two nulls as equal and a single null as
                            // unequal.
                            if (device != null && TextUtils.equals(device.networkId, peerInfo2.networkId)) {
                                listener.activity.runOnUiThread(listener::onConnectTimeout);
                                // The offline message is skipped when either this peer or the
                                // local peer is marked exited.
                                if (!peerInfo2.exited && !PeerRegistry.localPeer.exited) {
                                    String string = listener.activity.getResources().getString(R.string.share_discover_offline);
                                    TaskExecutor.execute(new UiTask(17, string));
                                }
                            }
                        } else if (i == UserManager.STATE_KICKED && StringUtils.equalsOrdinal(listener.state, 4)) {
                            // the chosen phone refused us (or let its 25 s pass): scanning again, with the app's message
                            listener.activity.runOnUiThread(listener::onConnectTimeout);
                            TaskExecutor.execute(new UiTask(17, listener.activity.getResources().getString(R.string.share_discover_confirm_reject)));
                        }
                    } else {
                        if (peerInfo2.isNew) {
                            // The list is built inside the lambda, so it copies found as it is
                            // when the UI thread runs it, not as it was at this update.
                            listener.activity.runOnUiThread(() -> listener.showDevices(new ArrayList<>(listener.found.values())));
                        }
                        // listener.connecting is dereferenced below, so it must be set whenever
                        // the state is ordinal 4 or 5.
                        if (StringUtils.equalsOrdinal(listener.state, 4) || StringUtils.equalsOrdinal(listener.state, 5)) {
                            boolean isOwner;
                            if (StringUtils.equalsOrdinal(listener.connecting.type, 1)) {
                                // The peer counts only if it owns the current group
                                String peerId = peerInfo2.id;
                                DeviceInfo2 currentGroup = ((TranService) listener.service).transService.currentConfig;
                                if (currentGroup != null) {
                                    PeerInfo2 groupOwner = PeerRegistry.findPeer(currentGroup.ownerId);
                                    if (groupOwner != null) {
                                        str = groupOwner.id;
                                    }
                                }
                                // equalsIgnoreCase makes the match case-insensitive, so "AB12" and
                                // "ab12" count as the same owner.
                                isOwner = peerId.equalsIgnoreCase(str);
                            } else {
                                // For any other connection type, the peer counts as owner only
                                // when the type is ordinal 2, and its id is not checked.
                                isOwner = StringUtils.equalsOrdinal(listener.connecting.type, 2);
                            }
                            if (isOwner) {
                                // Other peers that arrive while a connection is in progress queue
                                // no UiActionTask.
                                TaskExecutor.execute(new UiActionTask(listener, peerInfo2, 4));
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                TranService transService = (TranService) contextRef.get();
                if (transService != null) {
                    int flags = TranService.NO_FLAGS;
                    // Codes 1 and 3 refresh the stored user row; code 1 also reports the hotspot
                    // mode below.
                    if (i == 1 || i == 3) {
                        String networkId = peerInfo2.networkId;
                        boolean matches = SsidCodec.matches(SsidCodec.FORMAT, networkId);
                        // Only network ids that match SsidCodec.FORMAT give a stored network name;
                        // any other id passes null to buildUserValues.
                        String networkName = matches ? SsidCodec.randomPart(peerInfo2.networkId) : null;
                        CacheHolder userDatabase = CacheHolder.getInstance();
                        Cursor cursor = null;
                        try {
                            // The writable handle is stored on the holder, so the insert or update
                            // below goes through that same database field.
                            SQLiteDatabase database = userDatabase.database = userDatabase.getWritableDatabase();
                            String[] whereArgs = {peerInfo2.id};
                            cursor = database.query("user", new String[]{"user_id"}, "user_id = ? ", whereArgs, null, null, null);
                            ContentValues values = CacheHolder.buildUserValues(peerInfo2, networkName);
                            // This is an upsert on user_id: with no row, the values are inserted
                            // and onUserAdded is called; otherwise the existing row gets the same
                            // values.
                            if (cursor.getCount() == 0) {
                                userDatabase.database.insert("user", null, values);
                                userDatabase.onUserAdded();
                            } else {
                                userDatabase.database.update("user", values, "user_id = ? ", whereArgs);
                            }
                        } catch (SQLiteException e) {
                            // the peer is simply not stored
                        } finally {
                            // Runs on every path; cursor is still null if getWritableDatabase or
                            // query threw.
                            MultiTypeHelper.closeQuietly(cursor);
                        }
                        // Icons are handled only for device type 9: missing or empty bytes are
                        // fetched from the peer's host and port, and bytes already present are
                        // stored directly.
                        if (peerInfo2.deviceType == 9) {
                            if (peerInfo2.iconData == null || peerInfo2.iconData.length == 0) {
                                // No icon sent along: fetch it from the peer
                                CacheHolder iconDatabase = CacheHolder.getInstance();
                                String host = peerInfo2.host;
                                int port = peerInfo2.port;
                                String userId = peerInfo2.id;
                                String iconFlag = peerInfo2.iconFlag;
                                WebTransCallback callback = new WebTransCallback(peerInfo2);
                                TaskExecutor.postRunnable(new UserIconFetchTask(iconDatabase, userId, iconFlag, host, port, callback));
                            } else {
                                CacheHolder iconDatabase = CacheHolder.getInstance();
                                String userId = peerInfo2.id;
                                String iconFlag = peerInfo2.iconFlag;
                                byte[] iconData = peerInfo2.iconData;
                                Cursor iconCursor = null;
                                try {
                                    SQLiteDatabase database = iconDatabase.database = iconDatabase.getWritableDatabase();
                                    String[] whereArgs = {userId};
                                    Locale locale = Locale.US;
                                    iconCursor = database.query("user", new String[]{"user_id"}, "user_id = ?", whereArgs, null, null, null);
                                    ContentValues values = new ContentValues();
                                    values.put("icon_flag", iconFlag);
                                    values.put("icon_data", iconData);
                                    // user_id is added only when inserting, because an update
                                    // already finds the row through whereArgs and writes just the
                                    // two icon columns.
                                    if (iconCursor.getCount() == 0) {
                                        values.put("user_id", userId);
                                        iconDatabase.database.insert("user", null, values);
                                    } else {
                                        iconDatabase.database.update("user", values, "user_id = ?", whereArgs);
                                    }
                                } catch (SQLiteException e) {
                                    // the icon is simply not stored
                                } finally {
                                    MultiTypeHelper.closeQuietly(iconCursor);
                                }
                            }
                        }
                    }
                    if (i == 1) {
                        // Report the hotspot mode once, remembered in the preferences
                        int apMode = transService.transService.manager.getMode();
                        String event;
                        if (apMode == 3) {
                            event = "SH_EnabledApServerModel";
                        } else {
                            if (apMode != 2) {
                                return;
                            }
                            event = "SH_EnabledApClientModel";
                        }
                        Context applicationContext = transService.getApplicationContext();
                        String model = Build.MODEL;
                        Context appContext = applicationContext.getApplicationContext();
                        Preferences preferences = new Preferences(appContext);
                        // For example, apMode 3 gives the key "AnalyticsSH_EnabledApServerModel",
                        // and the task is submitted only while that key reads false.
                        String key = "Analytics".concat(event);
                        if (!preferences.getBoolean(key, false)) {
                            TaskExecutor.submitToFixedPool(new FolderCleanupTask(appContext, event, model, preferences, key));
                        }
                    }
                }
                return;
            }
            default: {
                TransActivity activity = (TransActivity) contextRef.get();
                if (activity != null) {
                    int sessionMode = TransActivity.sessionMode;
                    // Code 3 is ignored here, including the notification refresh at the end.
                    if (i != 3) {
                        if (!peerInfo2.online) {
                            HotspotManager helper = ((TranService) activity.transService).getHelper();
                            TaskCallback notifier = ((TranService) activity.transService).getNotifier();
                            // Outside hotspot mode 3, losing the current group's owner is posted
                            // as a network disconnect; any other offline peer is posted by name,
                            // whether or not the connection state is 7.
                            if (((TranService) helper.owner).transService.manager.getMode() != 3) {
                                String name = peerInfo2.name;
                                DeviceInfo2 currentGroup = ((TranService) notifier.target).transService.currentConfig;
                                if (name.equals(currentGroup != null ? currentGroup.ownerName : str)) {
                                    activity.transFragment.postMessage(activity.getResources()
                                            .getString(R.string.share_session_network_disconnected));
                                } else if (((TranService) notifier.target).connectionManager.state == 7) {
                                    activity.transFragment.postMessage(activity.getResources()
                                            .getString(R.string.share_session_user_offline, peerInfo2.name));
                                } else {
                                    activity.transFragment.postMessage(activity.getResources()
                                            .getString(R.string.share_session_user_offline, peerInfo2.name));
                                }
                            } else {
                                // In mode 3 an exited peer returns early, which also skips the
                                // notification update below.
                                if (peerInfo2.exited) {
                                    return;
                                }
                                activity.transFragment.postMessage(activity.getResources()
                                        .getString(R.string.share_session_user_offline, peerInfo2.name));
                            }
                        } else if (!peerInfo2.isNew) {
                            TransFragment transFragment = activity.transFragment;
                            if (transFragment != null) {
                                transFragment.postMessage(activity.getResources()
                                        .getString(R.string.share_session_user_online, peerInfo2.name));
                                z = true;
                            }
                            // Scheduled 2000 ms later even when transFragment is null, and z is
                            // then false because no message was posted.
                            TaskExecutor.postWithDelay(new RejectUserTask(activity, z, peerInfo2), 2000L);
                        }
                        // With no peers left and StringUtils.toMode(ShareNotifier.channelId) at
                        // most 1, the notification is cancelled and channelId is set to 1; while
                        // any peer remains, the start notification is shown again.
                        if (PeerRegistry.getPeers().size() == 0) {
                            if (StringUtils.toMode(ShareNotifier.channelId) <= 1) {
                                ((NotificationManager) activity.getSystemService("notification")).cancel(53672839);
                                ShareNotifier.channelId = 1;
                            }
                        } else {
                            ShareNotifier.showStartNotification(activity);
                        }
                    }
                }
                return;
            }
        }

    }

    /**
     * Mode 3 falls to the default branch, and the activity is held weakly, so this handler does
     * not keep it reachable.
     */
    public TransEventHandler(TransActivity activity) {
        mode = 3;
        contextRef = new WeakReference<>(activity);
    }
}
