package com.gallavik.xdrop;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The transfer history store: one SQLite database with the sessions ("session"), the records of
 * single files ("item") and of folder trees ("collection"), the state and bytes of every record
 * ("history") and the known users with their icons ("user"). It is also the callback the
 * transfer engine reports sessions, items and progress to, and it keeps the running totals of
 * bytes and files sent and received (persisted in the preferences).
 *
 * <p>Callers that query the database themselves assign {@link #database} from
 * getWritableDatabase() while holding this object's monitor.
 */
public class CacheHolder extends SQLiteOpenHelper implements Callback, HistoryStore, Cancelable2 {
    public static final String DB_NAME = "trans_history.db";
    public static final int DB_VERSION = 1;

    public static final String KEY_SEND_BYTES = "KEY_HISTORY_SEND_BYTES";
    public static final String KEY_RECEIVE_BYTES = "KEY_HISTORY_RECEIVE_BYTES";
    public static final String KEY_SEND_COUNT = "KEY_HISTORY_SEND_COUNT";
    public static final String KEY_RECEIVE_COUNT = "KEY_HISTORY_RECEIVE_COUNT";

    /** Columns shared by the item and collection tables. */
    private static final String RECORD_COLUMNS = "record_id TEXT, item_id TEXT, sid TEXT, source_device_id TEXT, "
            + "target_id TEXT, direction INTEGER, state INTEGER, content_type TEXT, name TEXT, path TEXT, "
            + "size INTEGER, transferred INTEGER, time INTEGER, data TEXT";

    public static Context context;
    public static CacheHolder instance;

    static {
        context = AppContext.context;
        instance = new CacheHolder(context);
    }

    /** Last handle from getWritableDatabase(). */
    public SQLiteDatabase database;

    /** Running totals; read by load(), written by sync()/flush(). */
    public long sentBytes;
    public long receivedBytes;
    public int sentCount;
    public int receivedCount;
    private boolean loaded;
    private boolean dirty;

    /** False when made before the application context was known; getInstance replaces it. */
    private final boolean bound;

    public CacheHolder(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.bound = context != null;
    }

    public static synchronized CacheHolder getInstance() {
        if (context == null) {
            context = AppContext.context;
        }
        if (instance == null || (!instance.bound && context != null)) {
            instance = new CacheHolder(context);
        }
        return instance;
    }

    /** Binds the store to the application context and loads the totals if not done yet. */
    public static void attach(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        }
        getInstance().load();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS session (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, device_id TEXT, "
                + "target_id TEXT, session_type TEXT, name TEXT, time INTEGER, UNIQUE(sid, device_id) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS item (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + RECORD_COLUMNS
                + ", UNIQUE(record_id, source_device_id, direction) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS collection (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + RECORD_COLUMNS
                + ", file_count INTEGER, UNIQUE(record_id, source_device_id, direction) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT, record_id TEXT, device_id TEXT, "
                + "direction INTEGER, state INTEGER, bytes INTEGER, time INTEGER, UNIQUE(record_id, device_id, direction) ON CONFLICT REPLACE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS user (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT UNIQUE, name TEXT, "
                + "device_id TEXT, device_model TEXT, device_type INTEGER, platform TEXT, app_version TEXT, host TEXT, port INTEGER, "
                + "network_name TEXT, ssid_random TEXT, icon_index INTEGER, icon_flag TEXT, icon_data TEXT, last_seen INTEGER)");
        db.execSQL("CREATE INDEX IF NOT EXISTS item_sid ON item (sid, source_device_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS collection_sid ON collection (sid, source_device_id)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    private SQLiteDatabase db() {
        return database = getWritableDatabase();
    }

    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                // already closed
            }
        }
    }

    /** Text of the column; a BLOB (an icon stored as bytes) is given as Base64 text. */
    private static String str(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        if (i < 0 || c.isNull(i)) {
            return null;
        }
        if (c.getType(i) == Cursor.FIELD_TYPE_BLOB) {
            return Base64.encodeToString(c.getBlob(i), Base64.NO_WRAP);
        }
        return c.getString(i);
    }

    private static long num(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 || c.isNull(i) ? 0L : c.getLong(i);
    }

    // ---- where clauses ----

    /**
     * "column IN ('a','b')" for the values (each one escaped as an SQL literal), or "" when
     * filter is false or there is no non-empty value, meaning no filter.
     */
    public static String buildWhere(String column, List values, boolean filter) {
        if (!filter || values == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object o : values) {
            if (o == null || TextUtils.isEmpty(o.toString())) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : ",").append(DatabaseUtils.sqlEscapeString(o.toString()));
        }
        return sb.length() == 0 ? "" : column + " IN (" + sb + ")";
    }

    /** Like buildWhere, but with no filter it matches every row ("1=1"), so it is never empty. */
    public static String buildWhereClause(String column, List values, boolean filter) {
        String where = buildWhere(column, values, filter);
        return TextUtils.isEmpty(where) ? "1=1" : where;
    }

    // ---- totals ----

    /** Stored total bytes of the direction. */
    public static long getTransferSize(Context ctx, TransferDirection direction) {
        CacheHolder holder = instance;
        if (holder != null && holder.loaded) {
            return direction == TransferDirection.SEND ? holder.sentBytes : holder.receivedBytes;
        }
        Context c = ctx != null ? ctx : context;
        return new Preferences(c).getLong(direction == TransferDirection.SEND ? KEY_SEND_BYTES : KEY_RECEIVE_BYTES, 0L);
    }

    /** Reads the stored totals once; later calls keep the newer in-memory values. */
    public synchronized void load() {
        if (loaded || context == null) {
            return;
        }
        Preferences prefs = new Preferences(context);
        sentBytes += prefs.getLong(KEY_SEND_BYTES, 0L);
        receivedBytes += prefs.getLong(KEY_RECEIVE_BYTES, 0L);
        sentCount += prefs.getInt(KEY_SEND_COUNT, 0);
        receivedCount += prefs.getInt(KEY_RECEIVE_COUNT, 0);
        loaded = true;
    }

    /** Writes the totals to the preferences when they changed since the last write. */
    public void sync() {
        long sb, rb;
        int sc, rc;
        synchronized (this) {
            if (!dirty || context == null) {
                return;
            }
            if (!loaded) {
                load();
            }
            dirty = false;
            sb = sentBytes;
            rb = receivedBytes;
            sc = sentCount;
            rc = receivedCount;
        }
        TaskExecutor.execute(new PreferenceWriteTask(this, KEY_SEND_BYTES, sb));
        TaskExecutor.execute(new PreferenceWriteTask(this, KEY_RECEIVE_BYTES, rb));
        TaskExecutor.execute(new PreferenceWriteTask(this, KEY_SEND_COUNT, sc));
        TaskExecutor.execute(new PreferenceWriteTask(this, KEY_RECEIVE_COUNT, rc));
    }

    /** Called when a session ends: persists the totals. */
    public void flush() {
        sync();
    }

    public synchronized void setBytes(TransferDirection direction, long bytes) {
        if (direction == TransferDirection.SEND) {
            sentBytes = bytes;
        } else {
            receivedBytes = bytes;
        }
        dirty = true;
    }

    /** Adds count finished files to the direction's total. */
    public synchronized void setCount(TransferDirection direction, int count) {
        addCompletedCount(direction, count);
    }

    /** Adds the size of an item that needed no transfer (already present at the peer). */
    public synchronized void setSizeOf(TransferDirection direction, long size) {
        addTransferredBytes(direction, size);
    }

    public synchronized void addTransferredBytes(TransferDirection direction, long bytes) {
        if (bytes <= 0) {
            return;
        }
        if (direction == TransferDirection.SEND) {
            sentBytes += bytes;
        } else {
            receivedBytes += bytes;
        }
        dirty = true;
    }

    public synchronized void addCompletedCount(TransferDirection direction, int count) {
        if (direction == TransferDirection.SEND) {
            sentCount += count;
        } else {
            receivedCount += count;
        }
        dirty = true;
    }

    /** Adds every history record to list as a Download (record id, direction, state, bytes). */
    public List<Download> collectInto(List<Download> list) {
        Cursor cursor = null;
        try {
            cursor = db().query("history", null, null, null, null, null, "_id");
            while (cursor.moveToNext()) {
                list.add(new Download(str(cursor, "record_id"), direction((int) num(cursor, "direction")),
                        state((int) num(cursor, "state")), num(cursor, "bytes")));
            }
        } catch (SQLiteException e) {
            // an unreadable store adds nothing
        } finally {
            closeQuietly(cursor);
        }
        return list;
    }

    private static TransferDirection direction(int code) {
        TransferDirection d = (TransferDirection) TransferDirection.byCode.get(code);
        return d != null ? d : TransferDirection.SEND;
    }

    private static ItemState state(int ordinal) {
        ItemState[] values = ItemState.values();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ItemState.WAITING;
    }

    // ---- sessions ----

    /** The session at the cursor's current row (a row of the session table). */
    public ContentSession readSession(Cursor cursor) {
        ContentSession session = new ContentSession();
        session.sessionId = str(cursor, "sid");
        session.deviceId = str(cursor, "device_id");
        session.peerId = session.deviceId;
        session.targetId = str(cursor, "target_id");
        session.sessionType = str(cursor, "session_type");
        session.name = str(cursor, "name");
        session.time = num(cursor, "time");
        return session;
    }

    /** A session announced by a peer (portal) is stored, or refreshed when already known. */
    public synchronized void onSession(SessionInfo info) {
        if (info == null || TextUtils.isEmpty(info.id)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("sid", info.id);
        values.put("device_id", info.portal);
        values.put("target_id", info.portal);
        values.put("session_type", info.type);
        values.put("name", info.name);
        values.put("time", info.startTime);
        try {
            db().insert("session", null, values);
        } catch (SQLiteException e) {
            // the session is simply not recorded
        }
    }

    // ---- records ----

    private static String deviceOf(TransferItem item) {
        return !TextUtils.isEmpty(item.deviceId) ? item.deviceId : item.peerId;
    }

    private ContentValues recordValues(TransferItem item) {
        ContentValues values = new ContentValues();
        String recordId = item.recordId != null ? item.recordId : item.id;
        values.put("record_id", recordId);
        values.put("item_id", item.itemId != null ? item.itemId : recordId);
        values.put("sid", item.sessionId);
        values.put("source_device_id", deviceOf(item));
        values.put("target_id", item.targetId);
        values.put("direction", (item.direction != null ? item.direction : TransferDirection.SEND).code);
        values.put("state", (item.state != null ? item.state : ItemState.WAITING).ordinal());
        values.put("content_type", item.getContentType() != null ? item.getContentType().value : null);
        values.put("path", item.getPath());
        values.put("size", item.totalSize());
        values.put("transferred", item.transferred);
        values.put("time", item.time);
        return values;
    }

    private void putHistory(TransferItem item) {
        ContentValues values = new ContentValues();
        values.put("record_id", item.recordId != null ? item.recordId : item.id);
        values.put("device_id", deviceOf(item));
        values.put("direction", (item.direction != null ? item.direction : TransferDirection.SEND).code);
        values.put("state", (item.state != null ? item.state : ItemState.WAITING).ordinal());
        values.put("bytes", item.transferred);
        values.put("time", item.time);
        database.insert("history", null, values);
    }

    /** Stores the file records of a batch (one transaction). */
    public synchronized void onItems(List items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        try {
            SQLiteDatabase db = db();
            db.beginTransaction();
            try {
                for (Object o : items) {
                    if (!(o instanceof ContentItem)) {
                        continue;
                    }
                    ContentItem item = (ContentItem) o;
                    ContentValues values = recordValues(item);
                    FileItem file = item.getContent();
                    values.put("name", file != null ? file.name : item.fileName);
                    if (file != null) {
                        try {
                            values.put("data", file.toJson().toString());
                        } catch (JSONException e) {
                            // stored without the content details
                        }
                    }
                    db.insert("item", null, values);
                    putHistory(item);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (SQLiteException e) {
            // the batch is simply not recorded
        }
    }

    /** Stores the record of a folder tree. */
    public synchronized void onCollection(CollectionItem item) {
        if (item == null) {
            return;
        }
        try {
            SQLiteDatabase db = db();
            ContentValues values = recordValues(item);
            CollectionInfo collection = item.getCollection();
            values.put("name", collection != null ? collection.name : item.fileName);
            values.put("file_count", item.getItemCount());
            if (collection != null) {
                try {
                    values.put("data", collection.toJson().toString());
                } catch (JSONException e) {
                    // stored without the tree details
                }
            }
            db.insert("collection", null, values);
            putHistory(item);
        } catch (SQLiteException e) {
            // the record is simply not stored
        }
    }

    /** Builds the record at the cursor's row of the item or collection table. */
    private TransferItem readRecord(Cursor c, boolean collection) {
        TransferItem item;
        String data = str(c, "data");
        ContentType type = ContentType.fromString(str(c, "content_type"));
        if (type == null) {
            type = ContentType.FILE;
        }
        if (collection) {
            CollectionItem ci = new CollectionItem();
            if (data != null) {
                try {
                    ci.collection = new FolderLoader(new JSONObject(data));
                } catch (JSONException e) {
                    // no tree details
                }
            }
            if (ci.collection == null) {
                ci.collection = new FolderLoader(type, str(c, "name"), str(c, "path"), null);
                ci.collection.totalSize = num(c, "size");
                ci.collection.fileCount = (int) num(c, "file_count");
            }
            item = ci;
        } else {
            ContentItem ci = new ContentItem();
            ci.type = type;
            ci.name = str(c, "name");
            if (data != null) {
                try {
                    ci.file = type == ContentType.APP ? new AppItem(new JSONObject(data)) : new FileItem(type, new JSONObject(data));
                } catch (JSONException e) {
                    // no file details
                }
            }
            item = ci;
        }
        item.recordId = str(c, "record_id");
        item.id = item.recordId;
        item.itemId = str(c, "item_id");
        item.sessionId = str(c, "sid");
        item.deviceId = str(c, "source_device_id");
        item.peerId = item.deviceId;
        item.targetId = str(c, "target_id");
        item.direction = direction((int) num(c, "direction"));
        item.state = state((int) num(c, "state"));
        item.fileName = str(c, "name");
        item.size = num(c, "size");
        item.transferred = num(c, "transferred");
        item.time = num(c, "time");
        item.isNew = false;
        return item;
    }

    private TransferItem queryRecord(String where, String[] args) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = db();
            cursor = db.query("item", null, where, args, null, null, "_id DESC", "1");
            if (cursor.moveToFirst()) {
                return readRecord(cursor, false);
            }
            closeQuietly(cursor);
            cursor = db.query("collection", null, where, args, null, null, "_id DESC", "1");
            if (cursor.moveToFirst()) {
                return readRecord(cursor, true);
            }
        } catch (SQLiteException e) {
            // treated as not found
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /** The stored record with this record id exchanged with peerId, or null. */
    public synchronized TransferItem loadRecord(TransferDirection direction, String recordId, String peerId) {
        return queryRecord("record_id = ? AND source_device_id = ? AND direction = ?",
                new String[]{recordId, peerId, String.valueOf(direction.code)});
    }

    /** The stored record with this item id exchanged with portal, or null. */
    public synchronized TransferItem findItem(TransferDirection direction, String itemId, String portal) {
        return queryRecord("item_id = ? AND source_device_id = ? AND direction = ?",
                new String[]{itemId, portal, String.valueOf(direction.code)});
    }

    /** Records of a session, files then trees, in the order they were stored. */
    public synchronized List<TransferItem> loadTransferItems(String sessionId, String deviceId, boolean completedOnly) {
        List<TransferItem> list = new ArrayList<>();
        String where = "sid = ? AND source_device_id = ?" + (completedOnly ? " AND state = ?" : "");
        String[] args = completedOnly
                ? new String[]{sessionId, deviceId, String.valueOf(ItemState.COMPLETED.ordinal())}
                : new String[]{sessionId, deviceId};
        String[] tables = {"item", "collection"};
        for (int t = 0; t < tables.length; t++) {
            Cursor cursor = null;
            try {
                cursor = db().query(tables[t], null, where, args, null, null, "_id");
                while (cursor.moveToNext()) {
                    list.add(readRecord(cursor, t == 1));
                }
            } catch (SQLiteException e) {
                // the table adds nothing
            } finally {
                closeQuietly(cursor);
            }
        }
        return list;
    }

    /** Stores the record's new state in its row and in the history (with its bytes once COMPLETED). */
    public synchronized void updateState(TransferDirection direction, String recordId, String peerId, ItemState state) {
        ContentValues values = new ContentValues();
        values.put("state", state.ordinal());
        String dir = String.valueOf(direction.code);
        try {
            SQLiteDatabase db = db();
            String[] args = {recordId, peerId, dir};
            db.update("item", values, "record_id = ? AND source_device_id = ? AND direction = ?", args);
            db.update("collection", values, "record_id = ? AND source_device_id = ? AND direction = ?", args);
            db.update("history", values, "record_id = ? AND device_id = ? AND direction = ?", args);
            if (state == ItemState.COMPLETED) {
                // A finished record moved its whole size.
                String match = " WHERE record_id = ? AND source_device_id = ? AND direction = ?";
                db.execSQL("UPDATE item SET transferred = size" + match, args);
                db.execSQL("UPDATE collection SET transferred = size" + match, args);
                db.execSQL("UPDATE history SET bytes = COALESCE((SELECT size FROM item" + match + "), (SELECT size FROM collection"
                        + match + "), bytes) WHERE record_id = ? AND device_id = ? AND direction = ?",
                        new String[]{recordId, peerId, dir, recordId, peerId, dir, recordId, peerId, dir});
            }
        } catch (SQLiteException e) {
            // the state stays as stored
        }
    }

    /**
     * Ends one stored record of a session: it is marked ERROR unless already COMPLETED. With
     * removeRecord its rows are deleted from the history instead.
     */
    public synchronized void cancelItem(String sessionId, String itemId, String targetId, boolean removeRecord) {
        cancelRecords("sid = ? AND item_id = ? AND target_id = ?", new String[]{sessionId, itemId, targetId}, removeRecord);
    }

    /** Same as cancelItem for every record of the session with targetId. */
    public synchronized void cancelSession(String sessionId, String targetId, boolean removeRecords) {
        cancelRecords("sid = ? AND target_id = ?", new String[]{sessionId, targetId}, removeRecords);
        if (removeRecords) {
            try {
                db().delete("session", "sid = ? AND target_id = ?", new String[]{sessionId, targetId});
            } catch (SQLiteException e) {
                // the session row stays
            }
        }
    }

    private void cancelRecords(String where, String[] args, boolean remove) {
        try {
            SQLiteDatabase db = db();
            for (String table : new String[]{"item", "collection"}) {
                Cursor cursor = null;
                try {
                    cursor = db.query(table, new String[]{"record_id", "source_device_id", "direction"}, where, args, null, null, null);
                    while (cursor.moveToNext()) {
                        String[] key = {cursor.getString(0), cursor.getString(1), cursor.getString(2)};
                        if (remove) {
                            db.delete("history", "record_id = ? AND device_id = ? AND direction = ?", key);
                        } else {
                            ContentValues values = new ContentValues();
                            values.put("state", ItemState.ERROR.ordinal());
                            db.update("history", values, "record_id = ? AND device_id = ? AND direction = ? AND state != ?",
                                    new String[]{key[0], key[1], key[2], String.valueOf(ItemState.COMPLETED.ordinal())});
                        }
                    }
                } finally {
                    closeQuietly(cursor);
                }
                if (remove) {
                    db.delete(table, where, args);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("state", ItemState.ERROR.ordinal());
                    String[] withState = new String[args.length + 1];
                    System.arraycopy(args, 0, withState, 0, args.length);
                    withState[args.length] = String.valueOf(ItemState.COMPLETED.ordinal());
                    db.update(table, values, where + " AND state != ?", withState);
                }
            }
        } catch (SQLiteException e) {
            // the records stay as stored
        }
    }

    // ---- users ----

    /** Row values of a peer for the user table; networkName is the random part of its SSID. */
    public static ContentValues buildUserValues(PeerInfo2 peer, String networkName) {
        ContentValues values = new ContentValues();
        values.put("user_id", peer.id);
        values.put("name", peer.name);
        values.put("device_id", peer.deviceId);
        values.put("device_model", peer.model != null ? peer.model : peer.deviceModel);
        values.put("device_type", peer.deviceType);
        values.put("platform", peer.platform);
        values.put("app_version", peer.appVersion);
        values.put("host", peer.host);
        values.put("port", peer.port);
        values.put("network_name", networkName);
        values.put("ssid_random", networkName);
        values.put("icon_index", peer.iconIndex);
        values.put("last_seen", System.currentTimeMillis());
        return values;
    }

    /** A new user was inserted: the stored users are put into UserManager's user map again. */
    public void onUserAdded() {
        for (UserRequest user : getUsers(false)) {
            UserManager.users.put(user.key, user);
        }
    }

    private UserRequest readUser(Cursor c, boolean withIcon) {
        UserRequest user = new UserRequest(str(c, "user_id"));
        user.name = str(c, "name");
        user.deviceId = str(c, "device_id");
        user.model = str(c, "device_model");
        user.deviceModel = user.model;
        user.deviceType = String.valueOf(num(c, "device_type"));
        user.platform = str(c, "platform");
        user.appVersion = str(c, "app_version");
        user.host = str(c, "host");
        user.port = (int) num(c, "port");
        user.networkName = str(c, "network_name");
        user.iconIndex = (int) num(c, "icon_index");
        user.iconFlag = str(c, "icon_flag");
        user.time = num(c, "last_seen");
        if (withIcon) {
            user.avatar = str(c, "icon_data");
        }
        return user;
    }

    /** Every known user, most recently seen first; icon data only when withIcons. */
    public synchronized List<UserRequest> getUsers(boolean withIcons) {
        ArrayList<UserRequest> users = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().query("user", null, null, null, null, null, "last_seen DESC");
            while (cursor.moveToNext()) {
                users.add(readUser(cursor, withIcons));
            }
        } catch (SQLiteException e) {
            // an unreadable table gives no users
        } finally {
            closeQuietly(cursor);
        }
        return users;
    }

    /** The stored user with its icon, or null when unknown. */
    public synchronized UserRequest getAvatar(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db().query("user", null, "user_id = ?", new String[]{userId}, null, null, null);
            if (cursor.moveToFirst()) {
                return readUser(cursor, true);
            }
        } catch (SQLiteException e) {
            // treated as unknown
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    private synchronized String userColumn(String userId, String column) {
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        Cursor cursor = null;
        try {
            cursor = db().query("user", new String[]{column}, "user_id = ?", new String[]{userId}, null, null, null);
            if (cursor.moveToFirst()) {
                return str(cursor, column);
            }
        } catch (SQLiteException e) {
            // treated as not cached
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /** Hash (icon flag) of the user's cached icon, or null. */
    public String getCachedHash(String userId) {
        return userColumn(userId, "icon_flag");
    }

    /** The user's cached icon (Base64 text), or null. */
    public String getCachedContent(String userId) {
        return userColumn(userId, "icon_data");
    }
}
