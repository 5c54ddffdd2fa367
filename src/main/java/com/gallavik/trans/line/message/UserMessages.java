/*
 * Defines the user-level messages that peers exchange, and registers their wire type names with
 * BaseMessage. Registration sits in a static initializer, which the language runs once, when the
 * class is first initialized. init() has an empty body; calling it only forces that
 * initialization. Each message adds its fields on top of BaseMessage.toJson and reads them back
 * after BaseMessage.readJson. String fields set to null are left out by JSONObject.put and read
 * back as null by optString.
 */
package com.gallavik.trans.line.message;

import com.gallavik.xdrop.BaseMessage;
import com.gallavik.xdrop.NamedFlag;
import com.gallavik.xdrop.NamedMap;
import com.gallavik.xdrop.PeerStatus;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The user messages of the peer channel: presence, command, acknowledgement and kick. */
public final class UserMessages {
    static {
        // These four lines run once per class loader, however often init() is called.
        BaseMessage.register("user_presence", UserPresenceMessage.class);
        BaseMessage.register("user_command", UserCommandMessage.class);
        BaseMessage.register("user_ack", UserACKMessage.class);
        BaseMessage.register("user_kicked", UserKickedMessage.class);
    }

    private UserMessages() {
    }

    /** Registers the message types so that payloads can be decoded; safe to call often. */
    public static void init() {
    }

    /** A user's identity and online state, as announced to peers. */
    public static class UserPresenceMessage extends BaseMessage {
        public boolean online;
        public boolean hosting;
        public String deviceId;
        public String appVersion;
        public String userId;
        public String packageName;
        public int versionCode;
        public String signature;
        public int sdkInt;
        public String osName;
        public String osType;
        public int width;
        public int height;
        public String deviceTypeName;
        public String model;
        public String sizeInfo;
        public String host;
        public int port;
        public int channel;
        public int iconIndex;
        public String avatar;
        /** The Wi-Fi network the user is joined to, if any. */
        public String networkName;
        public NamedFlag wifiNetwork;
        /**
         * Each element of users is a NamedMap of string keys to string values, and extras maps
         * strings to strings. readJson replaces both rather than merging into them.
         */
        public List users = new ArrayList();
        public Map extras = new HashMap();

        public UserPresenceMessage() {
            super("user_presence");
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            online = json.optBoolean("online");
            hosting = json.optBoolean("hosting");
            deviceId = json.optString("device_id", null);
            appVersion = json.optString("app_version", null);
            // Without user_id, this falls back to the inherited senderId as it stands after
            // super.readJson.
            userId = json.optString("user_id", senderId);
            packageName = json.optString("package", null);
            // Numeric fields read as 0 when absent, and the two booleans read as false.
            versionCode = json.optInt("version_code");
            signature = json.optString("signature", null);
            sdkInt = json.optInt("sdk");
            osName = json.optString("os", null);
            osType = json.optString("os_type", null);
            width = json.optInt("width");
            height = json.optInt("height");
            deviceTypeName = json.optString("device_type", null);
            model = json.optString("model", null);
            sizeInfo = json.optString("size_info", null);
            host = json.optString("host", null);
            port = json.optInt("port");
            channel = json.optInt("channel");
            iconIndex = json.optInt("icon");
            avatar = json.optString("avatar", null);
            networkName = json.optString("network_name", null);
            JSONObject wifi = json.optJSONObject("wifi_network");
            // A missing wifi_network gives null, which matches toJson writing the object only when
            // it is set. A missing name inside it gives null.
            wifiNetwork = wifi == null ? null : new NamedFlag(wifi.optString("name", null), wifi.optBoolean("flag"));
            users = new ArrayList();
            JSONArray array = json.optJSONArray("users");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    // A user with no name gets the empty string, unlike the top-level strings,
                    // which default to null. A user without entries keeps an empty map.
                    NamedMap map = new NamedMap(item.optString("name"));
                    JSONObject entries = item.optJSONObject("entries");
                    if (entries != null) {
                        for (Iterator<String> it = entries.keys(); it.hasNext(); ) {
                            String key = it.next();
                            // Entry values are taken with getString, so the map holds string
                            // values.
                            map.entries.put(key, entries.getString(key));
                        }
                    }
                    users.add(map);
                }
            }
            // Reset before reading, so a reused message does not keep extras from an earlier
            // payload.
            extras = new HashMap();
            JSONObject ex = json.optJSONObject("extras");
            if (ex != null) {
                for (Iterator<String> it = ex.keys(); it.hasNext(); ) {
                    String key = it.next();
                    extras.put(key, ex.getString(key));
                }
            }
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("online", online);
            json.put("hosting", hosting);
            json.put("device_id", deviceId);
            json.put("app_version", appVersion);
            json.put("user_id", userId);
            json.put("package", packageName);
            json.put("version_code", versionCode);
            json.put("signature", signature);
            json.put("sdk", sdkInt);
            json.put("os", osName);
            json.put("os_type", osType);
            json.put("width", width);
            json.put("height", height);
            json.put("device_type", deviceTypeName);
            json.put("model", model);
            json.put("size_info", sizeInfo);
            json.put("host", host);
            json.put("port", port);
            json.put("channel", channel);
            json.put("icon", iconIndex);
            json.put("avatar", avatar);
            json.put("network_name", networkName);
            if (wifiNetwork != null) {
                JSONObject wifi = new JSONObject();
                wifi.put("name", wifiNetwork.name);
                wifi.put("flag", wifiNetwork.flag);
                json.put("wifi_network", wifi);
            }
            JSONArray array = new JSONArray();
            for (Object o : users) {
                NamedMap map = (NamedMap) o;
                JSONObject item = new JSONObject();
                item.put("name", map.name);
                // Each user's entries become a JSON object, the form readJson walks key by key.
                item.put("entries", new JSONObject(map.entries));
                array.put(item);
            }
            json.put("users", array);
            json.put("extras", new JSONObject(extras));
            return json;
        }
    }

    /** A command for the target user, such as "command_vibrate". */
    public static class UserCommandMessage extends BaseMessage {
        public String command;
        public String argument;

        public UserCommandMessage() {
            super("user_command");
        }

        /**
         * Builds a ready-to-send command in one step; both values may be null, in which case
         * toJson leaves them out.
         */
        public UserCommandMessage(String command, String argument) {
            super("user_command");
            this.command = command;
            this.argument = argument;
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            command = json.optString("command", null);
            argument = json.optString("argument", null);
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("command", command);
            json.put("argument", argument);
            return json;
        }
    }

    /** Acknowledges a presence; status OFFLINE asks the receiver to drop the connection. */
    public static class UserACKMessage extends BaseMessage {
        public PeerStatus status;

        public UserACKMessage() {
            super("user_ack");
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            // The status is looked up by its text in PeerStatus.BY_NAME; a missing status looks up
            // the empty string.
            status = (PeerStatus) PeerStatus.BY_NAME.get(json.optString("status"));
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            // A null status is left out. Decoding a sent status therefore depends on BY_NAME being
            // keyed by the same text that toString produces.
            if (status != null) {
                json.put("status", status.toString());
            }
            return json;
        }
    }

    /** Tells the target user that the host removed it from the group. */
    public static class UserKickedMessage extends BaseMessage {
        public String reason;

        public UserKickedMessage() {
            super("user_kicked");
        }

        @Override
        public void readJson(JSONObject json) throws JSONException {
            super.readJson(json);
            // reason reads as null when absent, and toJson leaves it out when null.
            reason = json.optString("reason", null);
        }

        @Override
        public JSONObject toJson() throws JSONException {
            JSONObject json = super.toJson();
            json.put("reason", reason);
            return json;
        }
    }
}
