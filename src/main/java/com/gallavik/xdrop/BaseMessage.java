package com.gallavik.xdrop;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A JSON message of the peer channel. Every message carries its type name, the sending user
 * (senderId, also sent as portal), an optional target user and the sender's user name; subclasses
 * add their own keys in toJson / readJson.
 */
public class BaseMessage implements Cloneable {
    /** Message classes by type name, filled by register; parse uses it to decode a payload. */
    public static final ConcurrentHashMap<String, Class<? extends BaseMessage>> TYPES = new ConcurrentHashMap<>();

    public final String type;
    public String senderId;
    public String targetId;
    public String portal;
    public String userName;
    /** The user a message is meant for when targetId is not set yet. */
    public String peerId;
    public long time;

    public BaseMessage(String type) {
        this.type = type;
        this.time = System.currentTimeMillis();
    }

    public static void register(String type, Class<? extends BaseMessage> clazz) {
        TYPES.put(type, clazz);
    }

    /**
     * Decodes one payload: the "type" key picks the class registered under it. An unknown type or
     * bad JSON gives null.
     */
    public static BaseMessage parse(String text) {
        try {
            JSONObject json = new JSONObject(text);
            Class<? extends BaseMessage> clazz = TYPES.get(json.optString("type"));
            if (clazz == null) {
                return null;
            }
            BaseMessage message = clazz.newInstance();
            message.readJson(json);
            return message;
        } catch (Exception e) {
            return null;
        }
    }

    public void readJson(JSONObject json) throws JSONException {
        senderId = json.has("sender") ? json.getString("sender") : null;
        targetId = json.has("target") ? json.getString("target") : null;
        portal = json.has("portal") ? json.getString("portal") : senderId;
        userName = json.has("user_name") ? json.getString("user_name") : null;
        time = json.optLong("time", time);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("sender", senderId);
        json.put("target", targetId);
        json.put("portal", portal != null ? portal : senderId);
        json.put("user_name", userName);
        json.put("time", time);
        return json;
    }

    @Override
    public BaseMessage clone() {
        try {
            return (BaseMessage) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            return type;
        }
    }
}
