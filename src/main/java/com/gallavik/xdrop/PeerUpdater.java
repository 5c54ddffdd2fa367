package com.gallavik.xdrop;

import com.gallavik.trans.line.message.UserMessages;

import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the peer-channel handlers (Monitor on the accepting side, ConnectionManager on the
 * connecting side). It keeps the open connections by peer id, decodes each received text packet
 * into a BaseMessage, offers it to onMessage and, when that does not consume it, to the attached
 * MessageDispatchers.
 */
public abstract class PeerUpdater {
    /** Open connections by peer id; registry is the same map. */
    public final PeerMap connections = new PeerMap();
    public final PeerMap registry = connections;
    public final CopyOnWriteArrayList<MessageDispatcher> listeners = new CopyOnWriteArrayList<>();

    /** Queues message on the connection as a UTF-8 JSON text packet; a null connection is skipped. */
    public static void send(ConnectionEntry entry, BaseMessage message) {
        if (entry == null || message == null) {
            return;
        }
        if (message.senderId == null && UserManager.localUser.id != null) {
            message.senderId = UserManager.localUser.id;
        }
        try {
            entry.send(new TextPacket(message.toJson().toString()));
        } catch (JSONException ignored) {
        }
    }

    /** Adds the connection under its peer id, listens to it and starts its workers. */
    public void attach(ConnectionEntry entry) {
        ConnectionEntry old = (ConnectionEntry) connections.put(entry.peerId, entry);
        if (old != null && old != entry) {
            old.handlers.remove(this);
            old.closeStream();
        }
        if (!entry.listeners.contains(this)) {
            entry.listeners.add(this);
        }
        entry.start();
    }

    /** True when the message was handled here and must not reach the dispatchers. */
    public boolean onMessage(ConnectionEntry entry, BaseMessage message) {
        return false;
    }

    public void onDisconnect(ConnectionEntry entry) {
        if (connections.get(entry.peerId) == entry) {
            connections.remove(entry.peerId);
        }
    }

    public void onPacket(ConnectionEntry entry, Packet packet) {
        if (packet.type != 1 || packet.payload == null) {
            return;
        }
        String text;
        try {
            text = new String(packet.payload, 0, packet.length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        BaseMessage message = BaseMessage.parse(text);
        if (message == null) {
            return;
        }
        if (message.portal == null) {
            message.portal = message.senderId;
        }
        if (message instanceof UserMessages.UserPresenceMessage) {
            UserMessages.UserPresenceMessage presence = (UserMessages.UserPresenceMessage) message;
            // a user announcing itself is reached at the address its connection comes from
            if (presence.host == null && presence.userId != null && presence.userId.equals(presence.senderId)) {
                presence.host = entry.address;
            }
        }
        if (!onMessage(entry, message)) {
            for (MessageDispatcher dispatcher : listeners) {
                try {
                    dispatcher.handleMessage(message);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
