/*
 * Keeps this side's peer connections, learns from presence messages which users each connection
 * reaches, and routes outgoing messages over them. onMessage handles kicks and offline
 * acknowledgements, and records each reachable user id under the connection's peerId in
 * presenceByUser. routeMessage and send later read that table to pick the connection toward a
 * target's host. When a connection drops, onDisconnect tries one reconnection if a pending
 * Connection for that peer sits in disconnectTasks, and otherwise marks every user behind it
 * offline. shutdown announces this side offline and waits on this object, and removeSession(null)
 * wakes it through notifyAll.
 */
package com.gallavik.xdrop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import com.gallavik.trans.line.message.UserMessages.UserACKMessage;
import com.gallavik.trans.line.message.UserMessages.UserKickedMessage;
import com.gallavik.trans.line.message.UserMessages.UserPresenceMessage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ConnectionManager extends PeerUpdater {
    public final Context context;
    /**
     * Pending Connection objects keyed by PeerRequest. onDisconnect retries a dropped peer only
     * when its request is found here, and shutdown cancels the unconnected ones and empties the
     * map.
     */
    public final PeerMap disconnectTasks = new PeerMap();
    /**
     * Maps a connection's peerId to the list of user ids announced online through it. A user id is
     * appended once per online announcement, and the entry is dropped when its list empties.
     */
    public final PeerMap presenceByUser = new PeerMap();

    public ConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Below API 23 the binding is released through the static setProcessDefaultNetwork(null),
     * otherwise through PlatformCompat with the app's ConnectivityManager. A null service is
     * skipped and any Throwable is swallowed, so shutdown goes on.
     */
    public static void unbindNetwork() {
        try {
            if (Build.VERSION.SDK_INT < 23) {
                ConnectivityManager.setProcessDefaultNetwork(null);
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) AppContext.context.getSystemService("connectivity");
            if (connectivityManager != null) {
                PlatformCompat.unbindProcessFromNetwork(connectivityManager);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Kick and presence messages are consumed and return true. An offline acknowledgement closes
     * the session but still falls through to the target check. That check, as for any other
     * message, returns true only when targetId is set and names a user other than the local one.
     */
    @Override
    public final boolean onMessage(ConnectionEntry connectionEntry, BaseMessage baseMessage) {
        boolean fromHost = false;
        if (baseMessage instanceof UserKickedMessage) {
            UserManager.onKicked((UserKickedMessage) baseMessage);
            return true;
        }
        if (baseMessage instanceof UserACKMessage) {
            UserACKMessage userACKMessage = (UserACKMessage) baseMessage;
            if (userACKMessage.status == PeerStatus.OFFLINE) {
                removeSession(connectionEntry);
            }
        }
        if (baseMessage instanceof UserPresenceMessage) {
            UserPresenceMessage userPresenceMessage = (UserPresenceMessage) baseMessage;
            // A presence that names no host gets the address of the connection it arrived on.
            if (userPresenceMessage.host == null) userPresenceMessage.host = connectionEntry.address;
            // An offline presence counts as its host going away when the connection's peerId
            // equals the sender's hostId. fromHost then selects the cascade below instead of a
            // single-user update.
            if (!userPresenceMessage.online) {
                PeerInfo2 sender = UserManager.getUser(userPresenceMessage.senderId);
                if (connectionEntry.peerId.equals(sender.hostId)) {
                    fromHost = true;
                }
            }
            if (fromHost) {
                // the host went offline: every user reached through it goes offline too
                List<String> userIds = (List<String>) this.presenceByUser.remove(connectionEntry.peerId);
                for (String userId : userIds != null ? userIds : new ArrayList<String>()) {
                    PeerInfo2 peer = UserManager.findUser(userId);
                    if (peer != null) {
                        String peerKey = peer.id;
                        // Each listed user's last stored presence is reused, marked offline and
                        // republished. The offline message from the host itself is not published
                        // on this path.
                        UserPresenceMessage peerPresence = (UserPresenceMessage) UserManager.presenceMessages.get(peerKey);
                        peerPresence.online = false;
                        UserManager.publishPresence(peerPresence, false);
                    }
                }
            } else {
                // The message is published before the table changes. Online appends the userId,
                // creating the list on first use; offline removes one occurrence and drops an
                // emptied list. Example: two online presences for U followed by one offline leave
                // U listed once.
                UserManager.publishPresence(userPresenceMessage, false);
                boolean online = userPresenceMessage.online;
                PeerMap peerMap = this.presenceByUser;
                String peerId = connectionEntry.peerId;
                List list = (List) peerMap.map.get(peerId);
                String userId = userPresenceMessage.userId;
                if (online) {
                    if (list == null) {
                        list = new ArrayList();
                        this.presenceByUser.put(connectionEntry.peerId, list);
                    }
                    list.add(userId);
                } else if (list != null) {
                    list.remove(userId);
                    if (list.isEmpty()) {
                        this.presenceByUser.remove(connectionEntry.peerId);
                    }
                }
            }
            return true;
        }
        // fromHost is reused as the result here: true when a target other than the local user is
        // named.
        if (!TextUtils.isEmpty(baseMessage.targetId)) {
            if (!UserManager.localUser.id.equals(baseMessage.targetId)) {
                fromHost = true;
            }
        }
        return fromHost;
    }

    /**
     * Only a connection still registered under its peerId can be reconnected. One already removed,
     * for example by removeSession, goes straight to the offline cleanup at the end.
     */
    @Override
    public final void onDisconnect(ConnectionEntry connectionEntry) {
        PeerRequest peerRequest;
        boolean reconnected;
        if (this.connections.map.containsKey(connectionEntry.peerId)) {
            peerRequest = new PeerRequest(connectionEntry.peerId, connectionEntry.address);
            connectionEntry.handlers.remove(this);
            this.connections.remove(connectionEntry.peerId);
            // A retry happens only when disconnectTasks held a task for the same PeerRequest. That
            // task is replaced by a fresh Connection registered before it connects, so shutdown's
            // cancel loop can reach it.
            if (((Connection) this.disconnectTasks.remove(peerRequest)) != null) {
                Connection connection = new Connection(this, peerRequest);
                this.disconnectTasks.put(peerRequest, connection);
                // The attempt runs while holding the connection's monitor, with connecting set
                // around it. An IOException leaves connected false and waits 200 ms on that
                // monitor before giving up.
                synchronized (connection) {
                    connection.connecting = true;
                    try {
                        connection.connect(3000);
                        connection.connected = true;
                    } catch (IOException ignored) {
                        try {
                            connection.wait(200);
                        } catch (InterruptedException ignored2) {
                        }
                    }
                    connection.connecting = false;
                }
                reconnected = connection.connected;
            } else {
                reconnected = false;
            }
            if (reconnected) {
                return;
            }
        }
        // Cleanup: the peer leaves UserManager, and every user recorded under this connection is
        // marked offline and republished.
        UserManager.removePeer(connectionEntry.peerId);
        List<String> userIds = (List<String>) this.presenceByUser.remove(connectionEntry.peerId);
        if (userIds != null) {
            for (String userId : userIds) {
                PeerInfo2 peer = UserManager.findUser(userId);
                if (peer != null) {
                    String peerKey = peer.id;
                    UserPresenceMessage userPresenceMessage = (UserPresenceMessage) UserManager.presenceMessages.get(peerKey);
                    userPresenceMessage.online = false;
                    UserManager.publishPresence(userPresenceMessage, false);
                }
            }
        }
    }

    /**
     * Sends offline presence on every connection and cancels pending reconnections that have not
     * connected. It then posts a TimedWait built from this, j and 2, and waits on this for one
     * second per open connection, capped at two. Example: one connection waits 1000 ms, three wait
     * 2000 ms. removeSession(null) ends the wait early through notifyAll, and the network binding
     * is released last.
     */
    public final void shutdown(long j) {
        for (ConnectionEntry entry : (Collection<ConnectionEntry>) connections.map.values()) {
            sendPresence(entry, false);
        }
        for (Connection connection : (Collection<Connection>) this.disconnectTasks.map.values()) {
            if (!connection.connected) {
                connection.cancel();
            }
        }
        this.disconnectTasks.clear();
        DelayedTaskUtils.post(new TimedWait(this, j, 2));
        if (connections.map.size() > 0) {
            try {
                long size = ((long) connections.map.size()) * 1000;
                long timeout = size > 2000 ? 2000 : size;
                synchronized (this) {
                    wait(timeout);
                }
            } catch (InterruptedException ignored) {
            }
        }
        unbindNetwork();
    }

    /**
     * With an entry, the stored entry is taken in place of the argument if its peerId is
     * registered. It is closed unless its socket is already closed, and an unregistered argument
     * is still closed. With null, any waiter in shutdown is woken and every connection is closed
     * and unregistered. Handler removal follows close in the same try, so an entry whose close
     * throws keeps this handler.
     */
    public final synchronized void removeSession(ConnectionEntry connectionEntry) {
        ArrayList arrayList = new ArrayList();
        if (connectionEntry != null) {
            if (this.connections.map.containsKey(connectionEntry.peerId)) {
                connectionEntry = (ConnectionEntry) this.connections.remove(connectionEntry.peerId);
            }
            if (!(connectionEntry == null || connectionEntry.socket.isClosed())) {
                arrayList.add(connectionEntry);
            }
        } else {
            notifyAll();
            arrayList.addAll(this.connections.map.values());
            this.connections.clear();
        }
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            ConnectionEntry entry = (ConnectionEntry) it.next();
            try {
                entry.close();
                entry.handlers.remove(this);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * An online presence is built from entry.userInfo, so a null entry with online true sends
     * nothing. An offline presence carries no user info and is passed on even with a null entry.
     */
    public final synchronized void sendPresence(ConnectionEntry connectionEntry, boolean online) {
        if (!online || connectionEntry != null) {
            UserPresenceMessage message = UserManager.createPresence(online ? connectionEntry.userInfo : null);
            message.online = online;
            PeerUpdater.send(connectionEntry, message);
        }
    }

    /**
     * A targeted message goes only to the first connection whose presence list contains the
     * target's hostId. When the target has no host or no list holds it, nothing is sent. Example:
     * target T with hostId H and presenceByUser {A: [X, H]} is sent over A. An untargeted message
     * goes to every connection.
     */
    public final void routeMessage(BaseMessage baseMessage) {
        if (!TextUtils.isEmpty(baseMessage.targetId)) {
            String hostId = UserManager.getUser(baseMessage.targetId).hostId;
            ConnectionEntry connectionEntry = null;
            if (hostId != null) {
                search:
                for (Map.Entry entry : (Set<Map.Entry>) this.presenceByUser.map.entrySet()) {
                    for (String userId : (List<String>) entry.getValue()) {
                        if (hostId.equals(userId)) {
                            connectionEntry = (ConnectionEntry) this.connections.map.get(entry.getKey());
                            break search;
                        }
                    }
                }
            }
            if (connectionEntry != null) {
                PeerUpdater.send(connectionEntry, baseMessage);
            }
        } else {
            for (ConnectionEntry entry : (Collection<ConnectionEntry>) this.connections.map.values()) {
                PeerUpdater.send(entry, baseMessage);
            }
        }
    }

    /**
     * The accepting side's handler: a message whose target is reached over none of this side's
     * connections goes through it.
     */
    public PeerUpdater fallback;

    /** Sends message to its target (targetId, or peerId when that is unset), or to everyone. */
    public final void send(BaseMessage message) {
        // The defaults are written into the message itself, so the caller's object leaves with
        // targetId and senderId set.
        if (TextUtils.isEmpty(message.targetId) && !TextUtils.isEmpty(message.peerId)) {
            message.targetId = message.peerId;
        }
        if (message.senderId == null) {
            message.senderId = UserManager.localUser.id;
        }
        if (TextUtils.isEmpty(message.targetId)) {
            routeMessage(message);
            if (fallback != null) {
                for (Object o : fallback.connections.values()) {
                    PeerUpdater.send((ConnectionEntry) o, message);
                }
            }
            return;
        }
        // A fallback connection to the target or its host is preferred, and routeMessage is used
        // only when none exists.
        ConnectionEntry accepted = fallback != null ? fallbackEntry(message.targetId) : null;
        if (accepted != null) {
            PeerUpdater.send(accepted, message);
        } else {
            routeMessage(message);
        }
    }

    public final void sendMessage(BaseMessage message) {
        send(message);
    }

    /**
     * Tries fallback's connection keyed by the user id first. If that fails and the user is known
     * with a hostId, it tries the one keyed by that host; otherwise it returns null.
     */
    private ConnectionEntry fallbackEntry(String userId) {
        ConnectionEntry entry = (ConnectionEntry) fallback.connections.get(userId);
        if (entry == null) {
            PeerInfo2 peer = UserManager.findUser(userId);
            if (peer != null && peer.hostId != null) {
                entry = (ConnectionEntry) fallback.connections.get(peer.hostId);
            }
        }
        return entry;
    }

    /** An HTTP transfer with the peer is moving: its channel counts as alive now. */
    public final void markActive(String peerId) {
        if (peerId == null) {
            return;
        }
        // Own connections are checked before fallback's, and an id found in neither is ignored.
        ConnectionEntry entry = (ConnectionEntry) this.connections.get(peerId);
        if (entry == null && fallback != null) {
            entry = (ConnectionEntry) fallback.connections.get(peerId);
        }
        if (entry != null) {
            entry.lastReceivedTime = System.currentTimeMillis();
        }
    }
}
