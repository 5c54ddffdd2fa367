package com.gallavik.xdrop;

import android.content.Context;

import com.gallavik.trans.line.impl.CusMessage;
import com.gallavik.trans.line.impl.TransMessages;
import com.gallavik.trans.line.message.UserMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The transfer core of the service: the HTTP server that peers fetch files, icons and apps from
 * (server, on basePort and up), the peer channel (monitor for accepted connections, connection
 * for the ones this side opens; both held by helper) and the dispatcher of received user and
 * custom messages to the registered listeners and command receivers.
 */
public final class MessageRegistry implements SessionListener {
    /** The server's first port when no setting (KEY_SERVER_PORT) names one. */
    public static final int DEFAULT_SERVER_PORT = 52030;
    /** Files and content URIs peers may fetch at /files/&lt;id&gt;, by id. */
    public static final Map<String, Object> sharedFiles = new ConcurrentHashMap<>();

    public final Context context;
    /** The context the server's handlers serve from. */
    public final Context type;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public final HttpUrlBuilder server;
    public final int basePort;
    public final Monitor monitor;
    public final ConnectionManager connection;
    public final ConnectionManager channel;
    public final ButtonListeners helper;
    public final MessageDispatcher dispatcher = new MessageDispatcher(0, this);
    /** Custom message listeners by key. */
    public final HashMap listeners = new HashMap();
    public final Vector commandReceivers = new Vector();
    /** How this device is linked to its peers now; set by the connection owner. */
    public volatile LinkType linkType = LinkType.UNKNOWN;

    public MessageRegistry(Context context) {
        this.context = context;
        this.type = context;
        BaseMessage.register("user_presence", UserMessages.UserPresenceMessage.class);
        BaseMessage.register("user_command", UserMessages.UserCommandMessage.class);
        BaseMessage.register("user_ack", UserMessages.UserACKMessage.class);
        BaseMessage.register("user_kicked", UserMessages.UserKickedMessage.class);
        BaseMessage.register("cus_msg", CusMessage.class);
        TransMessages.register();
        Preferences prefs = new Preferences(context);
        int port = prefs.getInt("KEY_SERVER_PORT", DEFAULT_SERVER_PORT);
        this.basePort = port > 0 && port < 65526 ? port : DEFAULT_SERVER_PORT;
        ChannelTable.configure(prefs.getInt("KEY_CHANNEL_PORT", 0));
        if (UserManager.localUser.id == null) {
            // the local user's id on the channel is the device's kept random user id
            String id = String.valueOf(DeviceInfo.getUserId());
            UserManager.localUser.id = id;
            UserManager.localUser.userId = id;
            UserManager.localUser.key = id;
            UserManager.request.id = id;
        }
        this.server = new HttpUrlBuilder(context);
        this.monitor = new Monitor(context);
        this.connection = new ConnectionManager(context);
        this.channel = this.connection;
        this.connection.fallback = this.monitor;
        ButtonListeners holder = new ButtonListeners(monitor, connection);
        holder.monitor = monitor;
        holder.connections = connection;
        holder.registered = new AtomicBoolean(false);
        this.helper = holder;
        submit(new TaskInfo(context, "apps", 2));
        submit(new TaskInfo(context, "files", 3));
        submit(new TaskInfo(context, IconCache.DOWNLOAD_ROUTE, 4));
        submit(new TaskInfo(context, "", 5));
        submit(new TaskInfo(context, IconCache.WEB_ROUTE, 6));
        submit(new TaskInfo(context, "content", 7));
    }

    /** Serves handler's path on the server. */
    public void submit(TaskInfo handler) {
        ((PeerMap) server.pathSegmentsOrRoutes).put(handler.path, handler);
    }

    /** Makes a file or content URI fetchable by peers; gives its id. */
    public static String shareFile(String location) {
        String id = UUID.randomUUID().toString().replace("-", "");
        sharedFiles.put(id, location);
        return id;
    }

    public void addListener(ListenerEntry entry) {
        synchronized (listeners) {
            listeners.put(entry.key, entry);
        }
    }

    public void removeListener(String key) {
        synchronized (listeners) {
            listeners.remove(key);
        }
    }

    /** Opens the peer channel to req (retrying until it connects); callback hears the result. */
    public void connectTo(PeerRequest req, Callback callback) {
        TaskExecutor.postRunnable(new MultiTask(connection, req, callback, 1));
    }

    /**
     * The link the peers were reached over went down: pending connects are cancelled and every
     * peer channel, opened or accepted, is closed. The server keeps listening for the next link.
     */
    public void reset() {
        for (Object o : connection.disconnectTasks.values()) {
            ((Connection) o).cancel();
        }
        connection.disconnectTasks.clear();
        connection.removeSession(null);
        monitor.signal(null);
    }

    /** The port the server listens on, or 0 while it is not running. */
    public int getPort() {
        return server.port;
    }

    /** Registered first with UserManager; user events need nothing from the registry itself. */
    @Override
    public void onStateChange(int state, PeerInfo2 peer) {
    }
}
