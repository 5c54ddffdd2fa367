package com.gallavik.xdrop;

import com.gallavik.trans.line.message.UserMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The users of the peer channel: the local user, the users online through the channel (peers,
 * by user id) with their last presence message (presences, the local one under ""), the known
 * users from the store, and the listeners told when a user comes, goes or changes. PeerRegistry
 * and PresenceState are the same registry under the names their callers use.
 */
public class UserManager {
    public static final int STATE_ONLINE = 1;
    public static final int STATE_OFFLINE = 2;
    public static final int STATE_UPDATED = 3;
    public static final int STATE_KICKED = 5;

    /** The local user's announcement: identity, port of the local server, extras. */
    public static final UserRequest request = new UserRequest();
    /** The local user; localPeer, self and instance are the same object. */
    public static final PeerInfo2 localUser = new PeerInfo2();
    public static final PeerInfo2 localPeer = localUser;
    public static final PeerInfo2 self = localUser;
    public static final PeerInfo2 instance = localUser;

    /** Last presence message of each user id; the local user's is under "". */
    public static final Map<String, Object> presences = new ConcurrentHashMap<>();
    public static final Map<String, Object> presenceMessages = presences;
    /** Online users by user id. */
    public static final Map<String, PeerInfo2> peers = new ConcurrentHashMap<>();
    /** Users known from the store, by key. */
    public static final Map<String, Object> users = new ConcurrentHashMap<>();
    /** Named key/value groups announced with the local presence. */
    public static final List<NamedMap> namedMaps = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<SessionListener> listeners = new CopyOnWriteArrayList<>();

    public static void register(SessionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Registers the listener at position index, so it hears events before later ones. */
    public static void registerAt(int index, SessionListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
        listeners.add(Math.max(0, Math.min(index, listeners.size())), listener);
    }

    public static void unregister(SessionListener listener) {
        listeners.remove(listener);
    }

    public static void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /** A listener is unregistered; a user id (String) is removed as a peer. */
    public static void remove(Object o) {
        if (o instanceof SessionListener) {
            unregister((SessionListener) o);
        } else if (o instanceof String) {
            removePeer((String) o);
        }
    }

    /** null or the local id gives the local user; another id gives that user, created pending if unknown. */
    public static PeerInfo2 getUser(String id) {
        if (id == null || id.length() == 0 || id.equals(localUser.id)) {
            return localUser;
        }
        return obtain(id);
    }

    public static synchronized PeerInfo2 obtain(String id) {
        PeerInfo2 peer = peers.get(id);
        if (peer == null) {
            peer = new PeerInfo2(id);
            peer.pending = true;
            peers.put(id, peer);
        }
        return peer;
    }

    /** The online user with this id, or null. */
    public static PeerInfo2 findUser(String id) {
        return id == null ? null : peers.get(id);
    }

    public static PeerInfo2 find(String id) {
        return findUser(id);
    }

    public static PeerInfo2 getPeer(String id) {
        return findUser(id);
    }

    /** The online user with this id, or else the one at this host address, or null. */
    public static PeerInfo2 findPeer(String idOrAddress) {
        if (idOrAddress == null) return null;
        PeerInfo2 peer = peers.get(idOrAddress);
        if (peer != null) return peer;
        for (PeerInfo2 p : peers.values()) {
            if (idOrAddress.equals(p.host) || idOrAddress.equals(p.deviceId)) {
                return p;
            }
        }
        return null;
    }

    public static boolean isOnline(String id) {
        PeerInfo2 peer = findUser(id);
        return peer != null && peer.online && !peer.offline;
    }

    /** A new list of the online users (the local user not included). */
    public static ArrayList<PeerInfo2> getUsers() {
        ArrayList<PeerInfo2> list = new ArrayList<>();
        for (PeerInfo2 p : peers.values()) {
            if (p.online && !p.pending) list.add(p);
        }
        return list;
    }

    public static ArrayList<PeerInfo2> getOnlineUsers() {
        return getUsers();
    }

    public static ArrayList<PeerInfo2> getPeers() {
        return getUsers();
    }

    public static ArrayList<PeerInfo2> getAll() {
        return getUsers();
    }

    public static ArrayList<PeerInfo2> all() {
        return new ArrayList<>(peers.values());
    }

    /** A new list of the online users' ids: the destinations of a send to everyone. */
    public static ArrayList<String> obtainList() {
        ArrayList<String> ids = new ArrayList<>();
        for (PeerInfo2 p : getUsers()) {
            ids.add(p.id);
        }
        return ids;
    }

    /** The local presence, addressed to to (or to everyone when null), as a copy. */
    public static UserMessages.UserPresenceMessage createPresence(PeerInfo2 to) {
        UserMessages.UserPresenceMessage local = (UserMessages.UserPresenceMessage) presences.get("");
        UserMessages.UserPresenceMessage message = local != null
                ? (UserMessages.UserPresenceMessage) local.clone()
                : new UserMessages.UserPresenceMessage();
        message.senderId = localUser.id;
        message.userId = localUser.id;
        message.userName = localUser.name;
        message.port = request.port;
        message.iconIndex = localUser.iconIndex;
        message.targetId = to != null ? to.id : null;
        return message;
    }

    /** The message sent first over a new connection: the local presence. */
    public static BaseMessage messageFor(String key) {
        return createPresence(null);
    }

    /**
     * Takes a user's presence: an online presence adds or updates the user and tells the
     * listeners (1 when it came online, 3 when it only changed); an offline one removes it (2).
     */
    public static void publishPresence(UserMessages.UserPresenceMessage message, boolean local) {
        String id = message.userId != null ? message.userId : message.senderId;
        if (id == null) return;
        if (local || id.equals(localUser.id)) {
            presences.put("", message);
            return;
        }
        if (message.online) {
            PeerInfo2 peer = obtain(id);
            boolean wasOnline = peer.online && !peer.pending;
            synchronized (UserManager.class) {
                presences.put(id, message);
                peer.userId = id;
                peer.key = id;
                peer.name = message.userName;
                peer.displayName = message.userName;
                peer.deviceId = message.deviceId;
                peer.appVersion = message.appVersion;
                peer.packageName = message.packageName;
                peer.versionCode = message.versionCode;
                peer.signature = message.signature;
                peer.model = message.model;
                peer.deviceModel = message.model;
                peer.platform = message.osName;
                peer.osName = message.osName;
                if (message.host != null) peer.host = message.host;
                peer.address = peer.host;
                peer.peerId = id;
                peer.peerName = message.userName;
                peer.deviceName = message.model;
                peer.networkName = message.networkName;
                peer.port = message.port;
                peer.hosting = message.hosting;
                peer.channel = message.channel;
                peer.iconIndex = message.iconIndex;
                peer.avatar = message.avatar;
                peer.hostId = message.senderId != null && !message.senderId.equals(id) ? message.senderId : id;
                peer.online = true;
                peer.active = true;
                peer.offline = false;
                peer.exited = false;
                peer.pending = false;
                peer.lastSeen = System.currentTimeMillis();
            }
            notifyChange(wasOnline ? STATE_UPDATED : STATE_ONLINE, peer);
        } else {
            PeerInfo2 peer = peers.remove(id);
            presences.remove(id);
            if (peer != null) {
                peer.online = false;
                peer.active = false;
                peer.offline = true;
                peer.exited = true;
                notifyChange(STATE_OFFLINE, peer);
            }
        }
    }

    /** The connection to id is gone: it and every user reached through it go offline. */
    public static void removePeer(String id) {
        if (id == null) return;
        for (PeerInfo2 p : new ArrayList<>(peers.values())) {
            if (id.equals(p.id) || id.equals(p.hostId)) {
                UserMessages.UserPresenceMessage off = new UserMessages.UserPresenceMessage();
                off.userId = p.id;
                off.senderId = p.id;
                off.online = false;
                publishPresence(off, false);
            }
        }
    }

    /** This user was removed by the group's host: every peer goes offline and listeners hear 5. */
    public static void onKicked(UserMessages.UserKickedMessage message) {
        for (PeerInfo2 p : new ArrayList<>(peers.values())) {
            removePeer(p.id);
        }
        notifyChange(STATE_KICKED, localUser);
    }

    /** Forgets every remote user; the local user and its presence stay. */
    public static void reset() {
        for (PeerInfo2 p : new ArrayList<>(peers.values())) {
            removePeer(p.id);
        }
        peers.clear();
        Object local = presences.get("");
        presences.clear();
        if (local != null) presences.put("", local);
    }

    /** Sets the local user's icon (an index or, with base64 data, a custom picture) and tells the listeners. */
    public static void updateUserIcon(int index, String base64) {
        localUser.iconIndex = index;
        localUser.avatar = base64;
        UserMessages.UserPresenceMessage local = (UserMessages.UserPresenceMessage) presences.get("");
        if (local != null) {
            local.iconIndex = index;
            local.avatar = base64;
        }
        notifyChange(9, base64);
    }

    public static void dispatch(int state, PeerInfo2 peer) {
        notifyChange(state, peer);
    }

    /**
     * Tells every listener; a listener that throws is skipped. Online (1) and offline (2) of a
     * user are state events, anything else an update of the user (the local one when data is not
     * a user).
     */
    public static void notifyChange(int state, Object data) {
        PeerInfo2 peer = data instanceof PeerInfo2 ? (PeerInfo2) data : localUser;
        for (SessionListener listener : listeners) {
            try {
                if (data instanceof PeerInfo2 && (state == STATE_ONLINE || state == STATE_OFFLINE)) {
                    listener.onStateChange(state, peer);
                } else {
                    listener.onPeerUpdate(state, peer);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
