package com.gallavik.xdrop;

import android.content.Context;

import com.gallavik.trans.line.message.UserMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The accepting side of the peer channel. The channel listener (cancelable) hands each accepted
 * connection to handle; the connection is keyed by its address until the peer's presence names
 * it, then by the peer's user id. Presences are answered with the local one and, while syncUsers
 * is on, relayed to the other connections so every member of a group sees every other.
 */
public final class Monitor extends PeerUpdater implements SessionListener {
    public final Context context;
    public final AtomicBoolean active = new AtomicBoolean(false);
    public Cancelable cancelable;
    /** Connections by key; the same map as connections. */
    public final PeerMap peerMap = connections;
    /** Connections closing at stop, awaited by the service's teardown. */
    public final Queue queue = new Queue();
    public boolean syncUsers = true;

    public Monitor(Context context) {
        this.context = context;
    }

    /** Takes an accepted connection: listens to it and starts its workers. */
    public void handle(ConnectionEntry entry) {
        if (!active.get()) {
            entry.closeStream();
            return;
        }
        if (entry.peerId == null) {
            entry.peerId = entry.address + ":" + entry.socket.getPort();
            entry.key = entry.peerId;
        }
        attach(entry);
    }

    public void sendPresence(ConnectionEntry entry, UserMessages.UserPresenceMessage presence) {
        if (presence != null) {
            send(entry, presence);
        }
    }

    @Override
    public boolean onMessage(ConnectionEntry entry, BaseMessage message) {
        if (message instanceof UserMessages.UserPresenceMessage) {
            UserMessages.UserPresenceMessage presence = (UserMessages.UserPresenceMessage) message;
            String userId = presence.userId != null ? presence.userId : presence.senderId;
            if (presence.host == null) {
                presence.host = entry.address;
            }
            boolean direct = userId != null && userId.equals(presence.senderId);
            if (presence.online && direct && !userId.equals(entry.peerId)) {
                // the peer named itself: key the connection by its user id from now on
                connections.remove(entry.peerId);
                entry.peerId = userId;
                entry.key = userId;
                connections.put(userId, entry);
                entry.userInfo = UserManager.obtain(userId);
                entry.userInfo.connectionKey = userId;
                UserMessages.UserPresenceMessage local = UserManager.createPresence(entry.userInfo);
                // with the receive page open, its user decides: the welcome is sent on accepting (RejectUserTask)
                boolean asked = pageDecides();
                // the phone is new to the receive page until its user decides (TransEventHandler mode 0)
                entry.userInfo.isNew = asked;
                if (!asked) send(entry, local);
                if (syncUsers && !asked) {
                    for (PeerInfo2 other : UserManager.getUsers()) {
                        Object p = UserManager.presences.get(other.id);
                        if (p != null && !other.id.equals(userId)) {
                            send(entry, (BaseMessage) p);
                        }
                    }
                }
            }
            UserManager.publishPresence(presence, false);
            if (syncUsers) {
                relay(entry, presence);
            }
            return true;
        }
        if (message instanceof UserMessages.UserKickedMessage) {
            UserManager.onKicked((UserMessages.UserKickedMessage) message);
            return true;
        }
        String target = message.targetId;
        if (target != null && !target.isEmpty() && !target.equals(UserManager.localUser.id)) {
            // addressed to another member: pass it on over that member's connection
            ConnectionEntry to = (ConnectionEntry) connections.get(target);
            if (to == null) {
                PeerInfo2 peer = UserManager.findUser(target);
                if (peer != null && peer.hostId != null) to = (ConnectionEntry) connections.get(peer.hostId);
            }
            if (to != null && to != entry) send(to, message);
            return true;
        }
        return false;
    }

    /** True while the receive page (HotspotSharePage's mode-0 TransEventHandler) hears joining phones. */
    private static boolean pageDecides() {
        for (SessionListener l : UserManager.listeners) {
            if (l instanceof TransEventHandler && ((TransEventHandler) l).mode == 0) return true;
        }
        return false;
    }

    private void relay(ConnectionEntry from, BaseMessage message) {
        for (Object o : connections.values()) {
            ConnectionEntry other = (ConnectionEntry) o;
            if (other != from) {
                send(other, message);
            }
        }
    }

    @Override
    public void onDisconnect(ConnectionEntry entry) {
        boolean known = connections.get(entry.peerId) == entry;
        super.onDisconnect(entry);
        queue.items.remove(entry);
        if (known) {
            UserManager.removePeer(entry.peerId);
            UserMessages.UserPresenceMessage off = new UserMessages.UserPresenceMessage();
            off.senderId = entry.peerId;
            off.userId = entry.peerId;
            off.online = false;
            if (syncUsers) relay(entry, off);
        }
        synchronized (this) {
            if (queue.items.isEmpty()) notifyAll();
        }
    }

    /** Sends the local user's offline presence on every connection; they close at signal. */
    public void stop() {
        UserMessages.UserPresenceMessage off = UserManager.createPresence(null);
        off.online = false;
        for (Object o : connections.values()) {
            ConnectionEntry entry = (ConnectionEntry) o;
            send(entry, off);
            queue.items.add(entry);
        }
    }

    /** Closes every connection (or just entry when given) and wakes a waiting teardown. */
    public synchronized void signal(ConnectionEntry entry) {
        List<ConnectionEntry> closing = new ArrayList<>();
        if (entry != null) {
            closing.add(entry);
        } else {
            for (Object o : connections.values()) closing.add((ConnectionEntry) o);
            connections.clear();
        }
        for (ConnectionEntry e : closing) {
            e.handlers.remove(this);
            e.close();
            queue.items.remove(e);
        }
        notifyAll();
    }

    @Override
    public void onStateChange(int state, PeerInfo2 peer) {
    }

    /** Connections waiting to close. */
    public static final class Queue {
        public final List items = new CopyOnWriteArrayList();
    }
}
