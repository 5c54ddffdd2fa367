package com.gallavik.xdrop;

import android.content.Context;
import android.text.TextUtils;

import com.gallavik.trans.line.impl.TransMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The transfer engine of one side. Sending: a selection becomes SEND items, each file is shared on
 * this side's server ("/files/&lt;id&gt;") and offered to the peer as transfer messages (a
 * "contents_session", then "content_items"). Receiving: offered items are downloaded over HTTP
 * from the peer's server into the storage folder the settings name. Both sides hear each other
 * through the peer channel: "content_item_exist" (received), "content_item_error" (failed) and
 * "cancel_shared_item" (canceled). Listeners hear every item event; the history store (callback)
 * records through the calls its callers make.
 */
public final class BatchSender {
    /** Items a peer offered, by peer and item id. */
    public final ContentIndex index = new ContentIndex();
    /** Items this side offered, by peer and item id (the server side looks them up here). */
    public final TaskCache taskCache = new TaskCache();
    /** Download of each received item, by item id. */
    public final Records records = new Records();
    /** Received items waiting for a download thread. */
    public final ItemList pendingQueue = new ItemList();
    /** Items being sent or downloaded. */
    public final ItemList activeItems = new ItemList();
    public final NetworkState networkState = new NetworkState();
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public final CopyOnWriteArrayList statusListeners = new CopyOnWriteArrayList();
    /** Offers of selections run here, one after the other. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Two downloads run at a time; the rest wait in pendingQueue. */
    public final ExecutorService downloads = Executors.newFixedThreadPool(2);
    public final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();

    public final Context context;
    /** The peer channel and server this engine talks through. */
    public final MessageRegistry session;
    /** The transfer history store. */
    public CacheHolder callback;
    public final TransferRecordManager recordManager;
    public final MessageDispatcher dispatcher;
    public final SessionEventListener sessionListener;
    /** Sessions peers opened, by portal; and this side's open send session per peer. */
    public final Map sessions = new HashMap();
    public final Map sendSessions = new HashMap();
    public final AtomicBoolean active = new AtomicBoolean(false);
    public final AtomicLong nextOrder = new AtomicLong(System.currentTimeMillis());

    /** The engine of the running service, which the server's file route reports to. */
    public static volatile BatchSender current;

    public BatchSender(Context context, MessageRegistry registry, CacheHolder callback) {
        this.context = context;
        this.session = registry;
        this.callback = callback;
        this.recordManager = new TransferRecordManager(this);
        this.dispatcher = new MessageDispatcher(1, this);
        this.sessionListener = new SessionEventListener(0, this);
        setActive(true);
        current = this;
    }

    /**
     * On: hears the peer channel's transfer messages and peers leaving, and reports download
     * progress every 300 ms. Off: stops hearing and fails every waiting or running item.
     */
    public void setActive(boolean on) {
        if (on) {
            if (!active.compareAndSet(false, true)) {
                return;
            }
            session.monitor.listeners.addIfAbsent(dispatcher);
            session.connection.listeners.addIfAbsent(dispatcher);
            UserManager.register(sessionListener);
            ticker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    reportProgress();
                }
            }, 300L, 300L, TimeUnit.MILLISECONDS);
        } else {
            if (!active.compareAndSet(true, false)) {
                return;
            }
            if (current == this) {
                current = null;
            }
            session.monitor.listeners.remove(dispatcher);
            session.connection.listeners.remove(dispatcher);
            UserManager.unregister(sessionListener);
            for (Object o : pendingQueue.getAll()) {
                cancelQueued((TransferItem) o, false, new Download(Download.ERROR_SESSION, "leave"));
            }
            pendingQueue.clear();
            for (Object o : activeItems.getAll()) {
                cancelActive((TransferItem) o, false, new Download(Download.ERROR_SESSION, "leave"), false);
            }
            ticker.shutdownNow();
            downloads.shutdownNow();
            executor.shutdownNow();
        }
    }

    // ---------------------------------------------------------------- receiving

    /** A peer opened a session: kept by portal, and the status listeners hear it. */
    public void startSession(SessionInfo info) {
        synchronized (sessions) {
            sessions.put(info.portal, info);
        }
        for (Object o : statusListeners) {
            try {
                ((StatusListener) o).onSession(info);
            } catch (Exception ignored) {
            }
        }
    }

    /** Offered items become RECEIVE records of the peer's current session. */
    public void cacheItems(String portal, List items) {
        SessionInfo info;
        synchronized (sessions) {
            info = (SessionInfo) sessions.get(portal);
        }
        for (Object o : items) {
            TransferItem item = (TransferItem) o;
            item.direction = TransferDirection.RECEIVE;
            item.peerId = item.deviceId = portal;
            if (item.sessionId == null && info != null) {
                item.sessionId = info.id;
            }
            if (item.recordId == null) {
                item.recordId = item.id;
            }
            item.state = ItemState.WAITING;
        }
    }

    /** Listeners hear the offered items, and each file or folder tree starts downloading. */
    public void notifyItems(List items) {
        for (Object o : listeners) {
            try {
                ((ContentListener) o).onItems(items);
            } catch (Exception ignored) {
            }
        }
        for (Object o : items) {
            TransferItem item = (TransferItem) o;
            if (item.direction == TransferDirection.RECEIVE) {
                startDownload(item);
            }
        }
    }

    /** "http://host:port" of a peer's server, or null while the peer is unknown. */
    public static String serverOf(String peerId) {
        PeerInfo2 peer = UserManager.findUser(peerId);
        if (peer == null || TextUtils.isEmpty(peer.host) || peer.port <= 0) {
            return null;
        }
        return "http://" + peer.host + ":" + peer.port;
    }

    /** The folder for a received file under the storage folder, made when missing. */
    public static StorageFile targetFor(TransferItem item) {
        String name = !TextUtils.isEmpty(item.fileName) ? item.fileName : item.id;
        name = new File(name).getName();
        ContentType type = item.getContentType() != null ? item.getContentType() : ContentType.FILE;
        StorageFile dir;
        try {
            dir = CacheHelper.getTypeDirectory(type, name);
        } catch (Exception e) {
            dir = ApkStorage.getRootDir();
        }
        if (dir == null) {
            dir = ApkStorage.getRootDir();
        }
        if (!dir.exists()) {
            File file = dir.getFile();
            if (file != null) {
                file.mkdirs();
            } else {
                dir.create();
            }
        }
        return StorageFile.createUniqueFile(dir, name);
    }

    /** Queues the download of one received item from its peer's server. */
    public void startDownload(final TransferItem item) {
        String server = serverOf(item.peerId);
        if (server == null) {
            item.error = new Download(Download.ERROR_PEER_LEFT, "peer is not online");
            onItemFinished(item, false, item.error);
            return;
        }
        StorageFile target;
        try {
            target = targetFor(item);
        } catch (Exception e) {
            onItemFinished(item, false, new Download(Download.ERROR_CREATE_FILE, e));
            return;
        }
        item.direction = TransferDirection.RECEIVE;
        item.failed = false;
        item.cancelled = false;
        item.error = null;
        item.state = ItemState.WAITING;
        final DownloadTask task = new DownloadTask(item, server + "/files/" + item.id, target);
        if (item.getCollection() != null) {
            // a folder tree: its record carries the tree, and its parts are cached under its id
            Download record = new Download(item.recordId, TransferDirection.RECEIVE, ItemState.WAITING, 0L);
            record.collection = item.getCollection();
            record.cacheFolder = item.id;
            task.download = record;
        }
        records.put(item.id, task);
        pendingQueue.add(item);
        try {
            downloads.submit(new Runnable() {
                @Override
                public void run() {
                    runDownload(task);
                }
            });
        } catch (Exception e) {
            pendingQueue.remove(item);
            records.remove(item.id);
            onItemFinished(item, false, new Download(Download.ERROR_SESSION, "engine stopped"));
        }
    }

    /** Runs on a download thread: fetch, write under the storage folder, report the end. */
    public void runDownload(DownloadTask task) {
        TransferItem item = task.getItem();
        if (pendingQueue.remove(item) == null || task.cancelled.get()) {
            return;
        }
        activeItems.add(item);
        item.state = ItemState.PROCESSING;
        item.started = true;
        if (callback != null) {
            callback.updateState(item.direction, item.recordId, item.peerId, ItemState.PROCESSING);
        }
        for (Object o : listeners) {
            try {
                ((ContentListener) o).onStarted(item);
            } catch (Exception ignored) {
            }
        }
        Download error = null;
        DiskTask writer = item.getKind() == ItemKind.COLLECTION ? new CollectionDownloadTask() : new CacheFileWriter();
        try {
            writer.execute(task, new ConfirmListener(10, this));
            if (task.cancelled.get()) {
                error = new Download(Download.ERROR_CANCELED, "canceled");
            }
        } catch (Download e) {
            error = e;
        } catch (Throwable e) {
            error = new Download(Download.ERROR_NETWORK, e);
        }
        activeItems.remove(item);
        records.remove(item.id);
        if (error != null && item.error != null) {
            // canceled by a user or the peer: that reason stands
            error = item.error;
        }
        if (error == null) {
            item.transferred = item.getSize();
            item.state = ItemState.COMPLETED;
            FileItem file = item.getContent();
            if (file != null && task.targetFile != null) {
                // the received copy is the item's file on this side
                file.setPath(task.targetFile.getPath());
            }
            TransMessages.ContentItemExistMessage done = new TransMessages.ContentItemExistMessage();
            done.itemId = item.id;
            done.id = item.id;
            done.byId = true;
            send(done, item.peerId);
            if (callback != null) {
                callback.addTransferredBytes(TransferDirection.RECEIVE, item.getSize());
                callback.addCompletedCount(TransferDirection.RECEIVE, 1);
            }
            onItemFinished(item, true, null);
        } else {
            if (task.targetFile != null && task.targetFile.exists() && task.targetFile.length2() == 0) {
                task.targetFile.delete();
            }
            if (!item.cancelled && error.code != Download.ERROR_PEER_LEFT && error.code != Download.ERROR_SESSION) {
                TransMessages.ContentItemErrorMessage failed = new TransMessages.ContentItemErrorMessage();
                failed.itemId = item.id;
                failed.direction = TransferDirection.RECEIVE;
                failed.errorCode = error.code;
                send(failed, item.peerId);
            }
            onItemFinished(item, false, error);
        }
        if (pendingQueue.getAll().isEmpty() && activeItems.getAll().isEmpty()) {
            for (Object o : statusListeners) {
                try {
                    ((StatusListener) o).onIdle();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Reports the progress of each running download that moved since the last report. */
    public void reportProgress() {
        for (Object o : records.getAll()) {
            DownloadTask task = (DownloadTask) o;
            TransferItem item = task.getItem();
            if (item.state == ItemState.PROCESSING && task.bytesDone != item.transferred) {
                session.connection.markActive(item.peerId);
                notifyProgress(this, item, task.length > 0 ? task.length : item.getSize(), task.bytesDone);
            }
        }
    }

    // ---------------------------------------------------------------- sending

    /** This side's send session with a peer; the peer hears "contents_session" when it opens. */
    private String sendSessionFor(String peerId, String sessionId) {
        synchronized (sendSessions) {
            String current = (String) sendSessions.get(peerId);
            if (current != null && (sessionId == null || sessionId.equals(current))) {
                return current;
            }
            String id = sessionId != null ? sessionId : UUID.randomUUID().toString();
            sendSessions.put(peerId, id);
            TransMessages.ContentsSessionMessage open = new TransMessages.ContentsSessionMessage();
            open.sessionType = "send";
            open.sessionId = id;
            open.sessionName = UserManager.localUser.name;
            send(open, peerId);
            if (callback != null) {
                callback.onSession(new SessionInfo(open.sessionType, id, peerId, open.sessionName));
            }
            return id;
        }
    }

    /** Readies an item for a peer: shared on the server under its id, kept until it ends. */
    private void prepare(TransferItem item, String peerId, String sessionId) {
        item.direction = TransferDirection.SEND;
        item.peerId = item.deviceId = peerId;
        item.sessionId = sessionId;
        if (item.id == null) {
            String path = item.getContent() != null ? ApkStorage.getPath(item.getContent()) : item.getPath();
            item.id = MessageRegistry.shareFile(path);
        } else if (!MessageRegistry.sharedFiles.containsKey(item.id) && item.getContent() != null) {
            MessageRegistry.sharedFiles.put(item.id, ApkStorage.getPath(item.getContent()));
        }
        item.recordId = item.id;
        item.order = nextOrder.incrementAndGet();
        item.state = ItemState.WAITING;
        item.failed = false;
        item.cancelled = false;
        item.error = null;
        item.transferred = 0;
        taskCache.put(peerId, item);
        activeItems.add(item);
    }

    /** Offers single files to each destination peer in one "content_items" message. */
    public void sendItems(List items, List destinations, String tag) {
        offer(items, destinations, null, false);
    }

    /** Offers a folder tree to each destination peer ("contents_notify"). */
    public void sendCollection(CollectionItem collection, List destinations, String tag) {
        ArrayList one = new ArrayList();
        one.add(collection);
        offer(one, destinations, null, true);
    }

    /** Offers a selection (files and groups) to the given peers as a new session. */
    public void sendContents(ArrayList contents, ArrayList portals, String sessionId, boolean showHidden, String extra) {
        List files = FileInfoTask.collectFiles(contents, showHidden);
        if (files.isEmpty()) {
            return;
        }
        for (Object peer : portals) {
            synchronized (sendSessions) {
                sendSessions.remove(peer);
            }
        }
        for (Object peer : portals) {
            // Each peer gets items of its own, so its send is tracked under it.
            ArrayList items = new ArrayList();
            for (Object o : files) {
                items.add(FileInfoTask.toItem((FileItem) o));
            }
            offer(items, Collections.singletonList(peer), sessionId, false);
        }
    }

    /** Offers items to each peer: "contents_notify" when trees are among them, else "content_items". */
    private void offer(List items, List destinations, String sessionId, boolean trees) {
        if (items.isEmpty()) {
            return;
        }
        for (Object d : destinations) {
            String peerId = (String) d;
            String session = sendSessionFor(peerId, sessionId);
            ArrayList batch = new ArrayList();
            for (Object o : items) {
                TransferItem item = (TransferItem) o;
                prepare(item, peerId, session);
                batch.add(item);
            }
            TransMessages.ContentItemsMessage message = trees
                    ? new TransMessages.ContentMessage() : new TransMessages.ContentItemsMessage();
            message.items = batch;
            if (callback != null) {
                callback.onItems(batch);
            }
            for (Object o : listeners) {
                try {
                    ((ContentListener) o).onItems(batch);
                } catch (Exception ignored) {
                }
            }
            send(message, peerId);
        }
    }

    /**
     * Asks a peer to send some of its shared items ("request_contents"); the peer answers by
     * offering them as a new session.
     */
    public void requestContents(String peerId, List selection) {
        TransMessages.RequestContentsMessage request = new TransMessages.RequestContentsMessage();
        for (Object o : selection) {
            if (o instanceof FileItem) {
                ContentItem item = FileInfoTask.toItem((FileItem) o);
                item.id = ((FileItem) o).id;
                request.contents.add(item);
            } else if (o instanceof TransferItem) {
                request.contents.add(o);
            }
        }
        if (!request.contents.isEmpty()) {
            send(request, peerId);
        }
    }

    /** Sends a transfer message to one peer over the channel. */
    public void send(BaseMessage message, String peerId) {
        message.portal = UserManager.localUser.id;
        message.senderId = UserManager.localUser.id;
        message.targetId = peerId;
        message.peerId = peerId;
        message.userName = UserManager.localUser.name;
        try {
            session.connection.send(message);
        } catch (Exception ignored) {
            // the peer left; its items end through the session listener
        }
    }

    /** A sent item by its shared id, whichever peer it went to. */
    public TransferItem findSent(String id) {
        for (Object o : taskCache.getAll()) {
            TransferItem item = (TransferItem) o;
            if (TextUtils.equals(id, item.id)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The server's hook for "/files/&lt;id&gt;": while a peer fetches a sent item, its progress
     * reaches the listeners (at most every 200 ms), and a send the user canceled is stopped.
     * Null for a file no session item stands for.
     */
    public static ServerWorker.Progress servingProgress(String id) {
        final BatchSender sender = current;
        if (sender == null) {
            return null;
        }
        final TransferItem item = sender.findSent(id);
        if (item == null) {
            return null;
        }
        return new ServerWorker.Progress() {
            long lastReport;

            @Override
            public void onSent(long sent, long total) throws IOException {
                if (item.isFinished() || sender.findSent(item.id) == null) {
                    throw new IOException("send canceled");
                }
                if (item.state == ItemState.WAITING) {
                    item.state = ItemState.PROCESSING;
                    item.started = true;
                    if (sender.callback != null) {
                        sender.callback.updateState(item.direction, item.recordId, item.peerId, ItemState.PROCESSING);
                    }
                    for (Object o : sender.listeners) {
                        try {
                            ((ContentListener) o).onStarted(item);
                        } catch (Exception ignored) {
                        }
                    }
                }
                long now = System.currentTimeMillis();
                if (now - lastReport >= 200L || sent >= total) {
                    lastReport = now;
                    notifyProgress(sender, item, total, sent);
                }
            }
        };
    }

    // ---------------------------------------------------------------- ending items

    /**
     * Ends an item this side sent: completed (the peer has it) when done is set and there is no
     * error, else failed with error. It is no longer served.
     */
    public void cancelReceive(TransferItem item, boolean done, Download error) {
        taskCache.remove(item.peerId, item.id);
        MessageRegistry.sharedFiles.remove(item.id);
        boolean ok = done && error == null;
        if (ok) {
            item.transferred = item.getSize();
        }
        onItemFinished(item, ok, error);
    }

    /**
     * Ends an item this side receives: its download stops and it fails with error; the peer hears
     * of it when notify is set. resumable says whether it may be fetched again.
     */
    public void cancelItem(TransferItem item, boolean notify, Download error, boolean resumable) {
        item.resumable = resumable;
        index.remove(item.peerId, item.id);
        if (notify) {
            TransMessages.CancelSharedItemMessage cancel = new TransMessages.CancelSharedItemMessage();
            cancel.itemId = item.id;
            cancel.direction = TransferDirection.RECEIVE;
            send(cancel, item.peerId);
        }
        stopReceive(item, error);
    }

    /** A waiting item fails with error before it ran. */
    public void cancelQueued(TransferItem item, boolean notify, Download error) {
        if (item.direction == TransferDirection.RECEIVE) {
            stopReceive(item, error);
        } else {
            cancelReceive(item, false, error);
        }
    }

    /** A running item fails with error: a download is stopped, a send ends. */
    public void cancelActive(TransferItem item, boolean notify, Download error, boolean resumable) {
        if (item.direction == TransferDirection.RECEIVE) {
            item.resumable = resumable || item.resumable;
            stopReceive(item, error);
        } else {
            cancelReceive(item, false, error);
        }
    }

    /** Items still waiting when their channel closed fail together. */
    public void cancelWaiting(List items) {
        for (Object o : items) {
            TransferItem item = (TransferItem) o;
            cancelActive(item, false, new Download(Download.ERROR_PEER_LEFT, "channel closed"), item.resumable);
        }
    }

    private void stopReceive(TransferItem item, Download error) {
        item.cancelled = error != null && error.code == Download.ERROR_CANCELED;
        item.error = error;
        pendingQueue.remove(item);
        DownloadTask task = records.get(item.id);
        if (task != null) {
            task.cancel();
        }
        // a running download reports its own end once its writer stops
        if (!activeItems.contains(item) || task == null && item.direction != TransferDirection.RECEIVE) {
            records.remove(item.id);
            onItemFinished(item, false, error);
        }
    }

    /** The end of an item: its state, the history store and the listeners. */
    public void onItemFinished(TransferItem item, boolean ok, Download error) {
        activeItems.remove(item);
        item.state = ok ? ItemState.COMPLETED : ItemState.ERROR;
        item.failed = !ok;
        if (!ok && error != null) {
            item.error = error;
        }
        if (callback != null) {
            callback.updateState(item.direction, item.recordId, item.peerId, item.state);
        }
        for (Object o : listeners) {
            try {
                ((ContentListener) o).onFinished(item, ok, error);
            } catch (Exception ignored) {
            }
        }
    }

    /** Progress of one item, for the listeners. */
    public static void notifyProgress(BatchSender sender, TransferItem item, long total, long done) {
        item.transferred = done;
        for (Object o : sender.listeners) {
            try {
                ((ContentListener) o).onProgress(item, total, done);
            } catch (Exception ignored) {
            }
        }
    }

    // ---------------------------------------------------------------- session screen

    /** The user canceled these items: each ends, and its peer hears of it. */
    public void dispatch(TransferDirection direction, ArrayList items) {
        Download canceled = new Download(Download.ERROR_CANCELED, "Canceled by user");
        for (Object o : items) {
            TransferItem item = (TransferItem) o;
            if (item.isFinished()) {
                continue;
            }
            if (direction == TransferDirection.SEND) {
                TransMessages.CancelSharedItemMessage cancel = new TransMessages.CancelSharedItemMessage();
                cancel.itemId = item.id;
                cancel.direction = TransferDirection.SEND;
                send(cancel, item.peerId);
                item.cancelled = true;
                cancelReceive(item, false, canceled);
            } else {
                cancelItem(item, true, canceled, false);
            }
        }
    }

    /**
     * The items of one direction the screen keeps: any other item of that direction is dropped,
     * and one still running is canceled first.
     */
    public void setItems(TransferDirection direction, ArrayList keep) {
        Download canceled = new Download(Download.ERROR_CANCELED, "session closed");
        ArrayList drop = new ArrayList();
        for (Object o : activeItems.getAll()) {
            TransferItem item = (TransferItem) o;
            if (item.direction == direction && !keep.contains(item)) {
                drop.add(item);
            }
        }
        for (Object o : pendingQueue.getAll()) {
            TransferItem item = (TransferItem) o;
            if (item.direction == direction && !keep.contains(item)) {
                drop.add(item);
            }
        }
        ArrayList dropList = new ArrayList();
        dropList.addAll(drop);
        dispatch(direction, dropList);
        if (direction == TransferDirection.SEND) {
            for (Object o : taskCache.getAll()) {
                TransferItem item = (TransferItem) o;
                if (!keep.contains(item)) {
                    taskCache.remove(item.peerId, item.id);
                }
            }
            synchronized (sendSessions) {
                sendSessions.clear();
            }
        } else {
            synchronized (index) {
                for (Object g : index.itemMap.values()) {
                    Iterator it = ((Map) g).values().iterator();
                    while (it.hasNext()) {
                        if (!keep.contains(it.next())) {
                            it.remove();
                        }
                    }
                }
            }
            synchronized (sessions) {
                sessions.clear();
            }
        }
    }

    /** Asks a peer's server for its shared data (apps, music, movies) at path. */
    public void fetch(String userId, ContentType type, String path, ActionDispatcher callback) {
        PeerInfo2 peer = UserManager.findUser(userId);
        if (peer == null) {
            return;
        }
        TaskExecutor.postRunnable(new RemoteProfileTask(this, peer, type, path, callback));
    }

    // ---------------------------------------------------------------- holders

    /** Whether the network under the channel is gone (items then end as not resumable). */
    public static final class NetworkState {
        public volatile boolean disconnected;
    }

    /** Items by id, in the order they came. */
    public static final class ItemList {
        public final LinkedHashMap items = new LinkedHashMap();

        public synchronized void add(TransferItem item) {
            items.put(item.id, item);
        }

        public synchronized boolean contains(TransferItem item) {
            return items.containsKey(item.id);
        }

        public synchronized TransferItem remove(TransferItem item) {
            return (TransferItem) items.remove(item.id);
        }

        public synchronized ArrayList getAll() {
            return new ArrayList(items.values());
        }

        public synchronized void clear() {
            items.clear();
        }

        /** The items of the peer on channel channelId. */
        public synchronized ArrayList getByChannel(String channelId) {
            ArrayList result = new ArrayList();
            for (Object o : items.values()) {
                if (onChannel((TransferItem) o, channelId)) {
                    result.add(o);
                }
            }
            return result;
        }

        public synchronized ArrayList removeByChannel(String channelId) {
            ArrayList result = getByChannel(channelId);
            for (Object o : result) {
                items.remove(((TransferItem) o).id);
            }
            return result;
        }

        private static boolean onChannel(TransferItem item, String channelId) {
            if (channelId == null) {
                return false;
            }
            if (channelId.equals(item.peerId) || channelId.equals(item.deviceId)) {
                return true;
            }
            PeerInfo2 peer = UserManager.findUser(item.peerId);
            return peer != null && (channelId.equals(peer.channelId) || channelId.equals(peer.hostId));
        }
    }

    /** The download of each received item by item id. */
    public final class Records {
        public final LinkedHashMap tasks = new LinkedHashMap();

        public synchronized void put(String id, DownloadTask task) {
            tasks.put(id, task);
        }

        public synchronized DownloadTask get(String id) {
            return (DownloadTask) tasks.get(id);
        }

        public synchronized DownloadTask remove(String id) {
            return (DownloadTask) tasks.remove(id);
        }

        public synchronized ArrayList getAll() {
            return new ArrayList(tasks.values());
        }

        /** Stops the download of one item. */
        public void removeRecord(String id) {
            DownloadTask task = remove(id);
            if (task != null) {
                task.cancel();
            }
        }

        /** Stops the downloads of a peer's items whose order lies strictly between from and to. */
        public void removeRecords(long from, String portal, long to) {
            ArrayList stopped = new ArrayList();
            synchronized (this) {
                Iterator it = tasks.values().iterator();
                while (it.hasNext()) {
                    DownloadTask task = (DownloadTask) it.next();
                    TransferItem item = task.getItem();
                    if (TextUtils.equals(portal, item.peerId) && item.order > from && item.order < to) {
                        it.remove();
                        stopped.add(task);
                    }
                }
            }
            for (Object o : stopped) {
                ((DownloadTask) o).cancel();
            }
        }
    }
}
