/*
 * Runs one of three jobs, chosen by which constructor set kind: admitting or refusing a waiting
 * peer, starting a connection to a scanned device, or reacting on the transfer screen to a peer
 * coming online. The owner, data and flag fields change meaning per kind, so each case casts them
 * back to the types its constructor took. The first job updates the shared peer registry and the
 * monitor's connections, the second drives the transfer service's connection manager, and the
 * third posts a message and starts content fetches.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.os.Build;

import com.gallavik.trans.line.message.UserMessages;
import com.gallavik.xdrop.service.TranService;
import com.gallavik.xdrop.trans.TransActivity;

import java.util.ArrayList;

public final class RejectUserTask extends BaseTask2 {
    // 0、1、2 分别对应下面三个构造函数
    public final int kind;
    public final Object owner;
    public final Object data;
    public final boolean flag;

    public RejectUserTask(MessageRegistry registry, String peerName, boolean online) {
        this.kind = 0;
        this.owner = registry;
        this.data = peerName;
        this.flag = online;
    }

    public RejectUserTask(ScanPresenter session, String reason) {
        this.kind = 1;
        this.owner = session;
        this.data = reason;
        this.flag = false;
    }

    public RejectUserTask(TransActivity activity, boolean reject, PeerInfo2 peer) {
        this.kind = 2;
        this.owner = activity;
        this.flag = reject;
        this.data = peer;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ButtonListeners helper = ((MessageRegistry) this.owner).helper;
                String peerName = (String) this.data;
                boolean online = this.flag;
                Monitor monitor = (Monitor) helper.monitor;
                PeerMap map = monitor.peerMap;
                // When online is true the peer is served: its registry message, cloned and
                // addressed to peerName, goes over the connection found by the peer's connection
                // key. A missing connection ends the task here, skipping the pending and notify
                // steps below.
                if (online) {
                    PeerInfo2 peer = PeerRegistry.obtain(peerName);
                    ConnectionEntry conn = (ConnectionEntry) map.connections.get(peer.connectionKey);
                    if (conn == null) {
                        return;
                    }
                    BaseMessage targetMsg = PeerRegistry.messageFor(conn.key);
                    // Only the clone is addressed to this peer; targetMsg is left as PeerRegistry
                    // returned it.
                    BaseMessage cloned = targetMsg.clone();
                    cloned.targetId = peerName;
                    PeerUpdater.send(conn, cloned);
                    // With syncUsers set, the new peer also gets the presence of every other known
                    // user who is not pending and whose name differs from peerName ignoring case,
                    // then the presence stored for its own user id.
                    if (monitor.syncUsers) {
                        ArrayList sameDevUsers = new ArrayList();
                        for (Object o : PeerRegistry.all()) {
                            PeerInfo2 info = (PeerInfo2) o;
                            UserMessages.UserPresenceMessage matcher = (UserMessages.UserPresenceMessage) PeerRegistry.presences.get(info.userId);
                            if (matcher != null && !info.pending && !matcher.userName.equalsIgnoreCase(peerName)) {
                                sameDevUsers.add(matcher);
                            }
                        }
                        for (Object o : sameDevUsers) {
                            UserMessages.UserPresenceMessage msg = (UserMessages.UserPresenceMessage) o;
                            PeerUpdater.send(conn, msg);
                        }
                        monitor.sendPresence(conn, (UserMessages.UserPresenceMessage) PeerRegistry.presences.get(peer.userId));
                    }
                }
                // Only the refusal path looks a connection up here, and it uses peerName directly
                // rather than a connection key.
                ConnectionEntry refused = online ? null : (ConnectionEntry) map.connections.get(peerName);
                if (refused != null) {
                    // refused: the peer hears why, then its connection closes
                    UserMessages.UserKickedMessage kicked = new UserMessages.UserKickedMessage();
                    kicked.reason = "rejected";
                    PeerUpdater.send(refused, kicked);
                    refused.close();
                }
                PeerInfo2 user = (PeerInfo2) PeerRegistry.peers.get(peerName);
                if (user != null) {
                    // The pending flag is cleared under the PeerRegistry class lock, whether the
                    // peer was admitted or refused.
                    synchronized (PeerRegistry.class) {
                        user.pending = false;
                    }
                    if (!online) {
                        boolean wasHosting = user.hosting;
                        user.hosting = false;
                        UserMessages.UserPresenceMessage friendState = (UserMessages.UserPresenceMessage) PeerRegistry.presences.get(user.userId);
                        if (friendState != null) {
                            friendState.hosting = false;
                        }
                        user.offline = true;
                        // A refused peer triggers change 2 only if it had been hosting, while an
                        // admitted one always triggers change 1.
                        if (wasHosting) {
                            PeerRegistry.notifyChange(2, user);
                        }
                    } else {
                        PeerRegistry.notifyChange(1, user);
                    }
                }
                break;
            }
            case 1:
                this.applySession();
                break;
            case 2: {
                boolean error = this.flag;
                PeerInfo2 peer = (PeerInfo2) this.data;
                TransActivity activity = (TransActivity) this.owner;
                // Without the session page yet there is nothing to post to or fetch into.
                if (activity.transFragment == null) {
                    break;
                }
                // A false flag posts the online message naming the peer, and a true one skips
                // straight to the fetches.
                if (!error) {
                    String msg = activity.getResources().getString(R.string.share_session_user_online, peer.displayName);
                    activity.transFragment.postMessage(msg);
                }
                SharePeerController apps = activity.transFragment.peerController;
                // The three fetches all read the same peerController field. They differ only in
                // content type, path, preference key and the ActionDispatcher's last argument: 0
                // for apps, 2 for music, 1 for movies. Each runs only for an active Android peer
                // whose preference is switched on.
                if (apps != null && "android".equals(peer.platform) && peer.isActive() && PrefUtils.getBoolean("peer_app_use")) {
                    apps.peerDataHelper.fetch(peer.userId, ContentType.APP, "data/items", new ActionDispatcher(apps, peer, 0));
                }
                SharePeerController music = activity.transFragment.peerController;
                if (music != null && "android".equals(peer.platform) && peer.isActive() && PrefUtils.getBoolean("peer_music_use")) {
                    music.peerDataHelper.fetch(peer.userId, ContentType.MUSIC, "items", new ActionDispatcher(music, peer, 2));
                }
                SharePeerController video = activity.transFragment.peerController;
                if (video != null && "android".equals(peer.platform) && peer.isActive() && PrefUtils.getBoolean("peer_movie_use")) {
                    video.peerDataHelper.fetch(peer.userId, ContentType.MOVIE, "items", new ActionDispatcher(video, peer, 1));
                }
                break;
            }
        }
    }

    /**
     * Reached for kind 1. Stores the connecting device as the notifier's next target, resets the
     * connection manager's timer and sets its mode to 2 for a device of type 1, else 3. It then
     * starts the connection in the way chosen by the device's type.
     */
    private final void applySession() {
        ScanPresenter session = (ScanPresenter) this.owner;
        TaskCallback cb = ((TranService) session.service).getNotifier();
        DeviceInfo2 device = session.connecting;
        String reason = (String) this.data;
        boolean force = this.flag;
        cb.next = device;
        TranService service = (TranService) cb.target;
        WifiP2pDiscoveryController controller = service.connectionManager;
        controller.resetTimer();
        boolean peerAp = device.type == 1;
        controller.mode = peerAp ? 2 : 3;
        try {
            // Below SDK 29 a toggle task is scheduled for 30 seconds later. Any exception from
            // scheduling is dropped, so the connection attempt still goes on.
            if (Build.VERSION.SDK_INT < 29) {
                controller.timer.schedule(new ScheduledToggleTask(controller, 0), 30000L);
            }
        } catch (Exception e) {
        }
        Context ctx = controller.context;
        LocalBroadcastHelper pool = controller.wifiConnection;
        int count;
        // The access point list is read under its own lock only to log how many entries it holds.
        synchronized (pool) {
            ArrayList peers = (ArrayList) pool.items;
            count = peers.size();
        }
        ErrorReporter.logEvent(ctx, "SH_TargetApCount", String.valueOf(count));
        int apType = StringUtils.ordinal(device.type);
        if (apType == 0) {
            TranService svc2 = (TranService) cb.target;
            ActivityHolder.value = 2;
            // The third argument to start is the inverse of force.
            if (!force) {
                svc2.transService.start(device, reason, true);
            } else {
                svc2.transService.start(device, reason, false);
            }
        } else if (apType == 1) {
            String targetApName = device.ssid;
            int apId = 0;
            // target is read back from cb.next, which was set to device at the top. A channel of
            // 0, 1 or 2 is used as the index into ChannelTable.channels. A channel of -1, a
            // missing target or a channel of 3 or more leaves index 0, so channel 5 uses
            // channels[0].
            DeviceInfo2 target = (DeviceInfo2) cb.next;
            int channel = target != null ? target.channel : -1;
            if (channel != -1 && channel < 3) {
                apId = channel;
            }
            int freq = ChannelTable.channels[apId];
            PeerRequest req = new PeerRequest(targetApName, freq);
            TranService svc3 = (TranService) cb.target;
            svc3.fileHandler.startListening();
            svc3.messageRegistry.connectTo(req, cb);
        }
        // Whichever branch ran, whether the connecting device is of type 1 and its name are
        // published in ApkUriProvider's static fields.
        DeviceInfo2 currentPeer = ((ScanPresenter) this.owner).connecting;
        ApkUriProvider.isApPeer = currentPeer.type == 1;
        ApkUriProvider.peerName = currentPeer.name;
    }
}
