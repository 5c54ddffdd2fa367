/*
 * Converts transfer records to and from JSON and defines the typed messages that carry them over
 * the peer channel. register() pairs each wire type name with its message class. Each message
 * class adds its own fields on top of what BaseMessage.toJson writes, and reads them back after
 * BaseMessage.readJson. Items go through itemToJson and itemFromJson: these write and read the
 * shared record fields, then either a file or a folder collection whose tree is nested
 * recursively. Both decoding paths end in readRecord, so every decoded item becomes a RECEIVE
 * record on this side.
 */
package com.gallavik.trans.line.impl;

import com.gallavik.xdrop.AppItem;
import com.gallavik.xdrop.BaseMessage;
import com.gallavik.xdrop.CollectionInfo;
import com.gallavik.xdrop.CollectionItem;
import com.gallavik.xdrop.CollectionItem2;
import com.gallavik.xdrop.ContentItem;
import com.gallavik.xdrop.ContentType;
import com.gallavik.xdrop.FileItem;
import com.gallavik.xdrop.FolderLoader;
import com.gallavik.xdrop.ItemKind;
import com.gallavik.xdrop.TransferDirection;
import com.gallavik.xdrop.TransferItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The transfer messages of the peer channel: a sender opens a session (contents_session), offers
 * items (content_items / contents_notify); the receiver reports items it already has
 * (content_item_exist) or failed (content_item_error); either side cancels one item or a range of
 * records (cancel_shared_item / cancel_shared_records); a peer asks for contents
 * (request_contents). Items travel as JSON: the record fields plus the file ("file").
 */
public final class TransMessages {
    private TransMessages() {
    }

    /** Registers every transfer message type for decoding. */
    public static void register() {
        // Each wire name is paired with the class that decodes it. contents_notify goes to
        // ContentMessage, which reads and writes exactly the ContentItemsMessage payload under its
        // own type name.
        BaseMessage.register("contents_session", ContentsSessionMessage.class);
        BaseMessage.register("content_items", ContentItemsMessage.class);
        BaseMessage.register("contents_notify", ContentMessage.class);
        BaseMessage.register("content_item_exist", ContentItemExistMessage.class);
        BaseMessage.register("cancel_shared_records", CancelSharedRecordsMessage.class);
        BaseMessage.register("cancel_shared_item", CancelSharedItemMessage.class);
        BaseMessage.register("content_item_error", ContentItemErrorMessage.class);
        BaseMessage.register("request_contents", RequestContentsMessage.class);
    }

    /** One item as JSON; only single files (kind ITEM) carry a file. */
    public static JSONObject itemToJson(TransferItem item) throws JSONException {
        JSONObject json = new JSONObject();
        // Any kind other than COLLECTION is written as "item", so the receiving itemFromJson
        // rebuilds it as a ContentItem.
        json.put("kind", item.kind() == ItemKind.COLLECTION ? "collection" : "item");
        // When id is null, recordId is sent instead. On the receiving side readRecord copies this
        // single value into both id and recordId.
        json.put("id", item.id != null ? item.id : item.recordId);
        json.put("item_id", item.itemId);
        json.put("key", item.key);
        json.put("session_id", item.sessionId);
        json.put("file_name", item.fileName);
        json.put("size", item.getSize());
        json.put("order", item.order);
        json.put("time", item.time);
        FileItem file = item.getContent();
        if (file != null) {
            JSONObject fileJson = new JSONObject();
            file.writeJson(fileJson);
            // A file with no type is labelled with the FILE key, so content_type is present
            // whenever a file object is sent.
            fileJson.put("content_type", file.type != null ? file.type.typeKey : ContentType.FILE.typeKey);
            json.put("file", fileJson);
        }
        CollectionInfo collection = item.getCollection();
        if (collection != null) {
            // a folder tree goes with its entries; the receiver fetches each by its metadataid
            json.put("collection", collection.toJson().put("tree", treeToJson(collection.root)));
        }
        return json;
    }

    /**
     * Writes the node and then, recursively and depth first, every child in list order. A null
     * node gives null, which drops the key it was put under.
     */
    static JSONObject treeToJson(CollectionItem2 node) throws JSONException {
        if (node == null) {
            return null;
        }
        JSONArray children = new JSONArray();
        for (Object child : node.children) {
            children.put(treeToJson((CollectionItem2) child));
        }
        return new JSONObject().put("name", node.name).put("path", node.path).put("dir", node.isDirectory)
                .put("size", node.size).put("time", node.modifiedTime).put("children", children);
    }

    /**
     * The inverse of treeToJson. A missing name or path becomes the empty string, a missing dir
     * becomes false, and a missing size or time becomes 0. Children are read in array order, so
     * sibling order survives a round trip.
     */
    static CollectionItem2 treeFromJson(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        CollectionItem2 node = new CollectionItem2(json.optString("name"), json.optString("path"), json.optBoolean("dir"));
        node.size = json.optLong("size");
        node.modifiedTime = json.optLong("time");
        JSONArray children = json.optJSONArray("children");
        // The null check lets a node without a children array decode as a leaf.
        for (int i = 0; children != null && i < children.length(); i++) {
            node.children.add(treeFromJson(children.getJSONObject(i)));
        }
        return node;
    }

    /** The received item as a RECEIVE record, or null for a kind this side cannot rebuild. */
    public static TransferItem itemFromJson(JSONObject json) throws JSONException {
        // A collection is rebuilt only when kind is "collection" and a collection object is
        // present. A collection kind without that object falls through and, since it is not
        // "item", returns null.
        JSONObject collectionJson = json.optJSONObject("collection");
        if ("collection".equals(json.optString("kind")) && collectionJson != null) {
            CollectionItem tree = new CollectionItem();
            // FolderLoader reads the collection header from the same JSON, and the decoded tree is
            // then attached as its root. A missing tree leaves the root null.
            tree.collection = new FolderLoader(collectionJson);
            tree.collection.root = treeFromJson(collectionJson.optJSONObject("tree"));
            readRecord(tree, json);
            // An item sent without file_name takes the collection's name instead.
            if (tree.fileName == null) {
                tree.fileName = tree.collection.name;
            }
            return tree;
        }
        // A missing kind counts as "item", so payloads without a kind still decode as single
        // files. Any other kind yields null, which itemsFromJson drops.
        if (!"item".equals(json.optString("kind", "item"))) {
            return null;
        }
        ContentItem item = new ContentItem();
        readRecord(item, json);
        JSONObject fileJson = json.optJSONObject("file");
        // Without a file object, the ContentItem keeps only the record fields. With one, the APP
        // type builds an AppItem and every other type builds a FileItem of that type. The name
        // mirrors file_name.
        if (fileJson != null) {
            ContentType type = ContentType.fromString(fileJson.optString("content_type", null));
            item.file = type == ContentType.APP ? new AppItem(fileJson) : new FileItem(type, fileJson);
            item.type = type;
            item.name = item.fileName;
        }
        return item;
    }

    /** The record fields every kind of item carries. */
    static void readRecord(TransferItem item, JSONObject json) {
        // The one id fills both id and recordId, which matches itemToJson sending id or else
        // recordId.
        item.id = json.optString("id", null);
        item.recordId = item.id;
        item.itemId = json.optString("item_id", null);
        item.key = json.optString("key", null);
        item.sessionId = json.optString("session_id", null);
        item.fileName = json.optString("file_name", null);
        // A missing size or order reads as 0. A missing time keeps whatever value the new item
        // already holds rather than zeroing it.
        item.size = json.optLong("size");
        item.order = json.optLong("order");
        item.time = json.optLong("time", item.time);
        // Whatever direction the sender used, a decoded item is a receive record here.
        item.direction = TransferDirection.RECEIVE;
    }

    /**
     * Each element is cast to TransferItem, so any other element type throws ClassCastException.
     */
    static JSONArray itemsToJson(ArrayList items) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object o : items) {
            array.put(itemToJson((TransferItem) o));
        }
        return array;
    }

    /**
     * A missing array gives an empty list. Items that itemFromJson returns as null are skipped, so
     * the list can be shorter than the array.
     */
    static ArrayList itemsFromJson(JSONArray array) throws JSONException {
        ArrayList items = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                TransferItem item = itemFromJson(array.getJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /**
     * A missing array gives an empty list; elements are taken with getString.
     */
    static ArrayList stringsFromJson(JSONArray array) throws JSONException {
        ArrayList list = new ArrayList();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        }
        return list;
    }

    /**
     * Only a value equal to RECEIVE's code gives RECEIVE. A missing direction reads as 0, and
     * every value other than RECEIVE's code gives SEND.
     */
    static TransferDirection direction(JSONObject json) {
        return json.optInt("direction", 0) == TransferDirection.RECEIVE.code ? TransferDirection.RECEIVE : TransferDirection.SEND;
    }

    /** Opens a transfer session with the receiver. */
    public static class ContentsSessionMessage extends BaseMessage {
        public String sessionType;
        public String sessionId;
        public String sessionName;

        public ContentsSessionMessage() {
            super("contents_session");
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            sessionType = json.optString("session_type", null);
            sessionId = json.optString("session_id", null);
            sessionName = json.optString("session_name", null);
        }

        /**
         * A null field is left out by put and read back as null by optString, so unset session
         * fields round-trip as null.
         */
        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("session_type", sessionType);
            json.put("session_id", sessionId);
            json.put("session_name", sessionName);
            return json;
        }
    }

    /** Single files offered to the receiver. */
    public static class ContentItemsMessage extends BaseMessage {
        /**
         * readJson replaces this list rather than appending to it. Every element must be a
         * TransferItem for toJson to succeed.
         */
        public ArrayList items = new ArrayList();

        public ContentItemsMessage() {
            super("content_items");
        }

        /**
         * Lets ContentMessage reuse this payload under its own type name.
         */
        protected ContentItemsMessage(String type) {
            super(type);
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            items = itemsFromJson(json.optJSONArray("items"));
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("items", itemsToJson(items));
            return json;
        }
    }

    /** Files and folder trees offered to the receiver. */
    public static class ContentMessage extends ContentItemsMessage {
        public ContentMessage() {
            super("contents_notify");
        }
    }

    /** The receiver already has an item (by itemId, or by id / parentId and id). */
    public static class ContentItemExistMessage extends BaseMessage {
        public String itemId;
        public boolean byId;
        public String id;
        public String parentId;

        public ContentItemExistMessage() {
            super("content_item_exist");
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            itemId = json.optString("item_id", null);
            byId = json.optBoolean("by_id");
            id = json.optString("id", null);
            parentId = json.optString("parent_id", null);
        }

        /**
         * byId reads back as false when absent. The three string fields are left out when null and
         * read back as null.
         */
        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("item_id", itemId);
            json.put("by_id", byId);
            json.put("id", id);
            json.put("parent_id", parentId);
            return json;
        }
    }

    /** Cancels records: the listed ids, or every record with an order between fromOrder and toOrder. */
    public static class CancelSharedRecordsMessage extends BaseMessage {
        /**
         * Defaults to SEND until readJson replaces it with the decoded direction.
         */
        public TransferDirection direction = TransferDirection.SEND;
        public ArrayList itemIds = new ArrayList();
        public long fromOrder;
        public long toOrder;

        public CancelSharedRecordsMessage() {
            super("cancel_shared_records");
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            direction = direction(json);
            itemIds = stringsFromJson(json.optJSONArray("item_ids"));
            // Both bounds read as 0 when the payload leaves them out.
            fromOrder = json.optLong("from_order");
            toOrder = json.optLong("to_order");
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("direction", direction.code);
            // The id list is wrapped as a JSON array, which the peer reads back with
            // stringsFromJson.
            json.put("item_ids", new JSONArray(itemIds));
            json.put("from_order", fromOrder);
            json.put("to_order", toOrder);
            return json;
        }
    }

    /** Cancels one item, or every item when itemId is "all". direction is the sender's view. */
    public static class CancelSharedItemMessage extends BaseMessage {
        public String itemId;
        public TransferDirection direction = TransferDirection.SEND;

        public CancelSharedItemMessage() {
            super("cancel_shared_item");
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            // itemId reads as null when absent, and can also be "all" as the class comment says.
            itemId = json.optString("item_id", null);
            direction = direction(json);
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("item_id", itemId);
            json.put("direction", direction.code);
            return json;
        }
    }

    /** An item failed on the peer with errorCode. */
    public static class ContentItemErrorMessage extends BaseMessage {
        public String itemId;
        /**
         * Defaults to RECEIVE, unlike the two cancel messages, which default to SEND. readJson
         * replaces it either way.
         */
        public TransferDirection direction = TransferDirection.RECEIVE;
        public int errorCode;

        public ContentItemErrorMessage() {
            super("content_item_error");
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            itemId = json.optString("item_id", null);
            direction = direction(json);
            // errorCode reads as 0 when the payload has none.
            errorCode = json.optInt("error_code");
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("item_id", itemId);
            json.put("direction", direction.code);
            json.put("error_code", errorCode);
            return json;
        }
    }

    /** Asks the peer to send these contents. */
    public static class RequestContentsMessage extends BaseMessage {
        public ArrayList contents = new ArrayList();
        public String extra;

        public RequestContentsMessage() {
            super("request_contents");
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            // Decoded with itemsFromJson, so requested items come back as RECEIVE records and
            // kinds that cannot be rebuilt are dropped.
            contents = itemsFromJson(json.optJSONArray("contents"));
            extra = json.optString("extra", null);
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("contents", itemsToJson(contents));
            // A null extra is left out and reads back as null.
            json.put("extra", extra);
            return json;
        }
    }
}
