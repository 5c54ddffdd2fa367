/*
 * Message built with the "cus_msg" key passed to BaseMessage that carries a tag and a script
 * string. It adds both to BaseMessage's JSON form and reads them back from it.
 */
package com.gallavik.trans.line.impl;

import com.gallavik.xdrop.BaseMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CusMessage extends BaseMessage {
    public String tag;
    public String script;

    public CusMessage() {
        super("cus_msg");
    }

    public CusMessage(final String tag, final String script) {
        super("cus_msg");
        this.tag = tag;
        this.script = script;
    }

    @Override
    public final void readJson(JSONObject inResp) throws JSONException {
        super.readJson(inResp);
        // Absent keys give null instead of a JSONException.
        tag = inResp.has("tag") ? inResp.getString("tag") : null;
        script = inResp.has("script") ? inResp.getString("script") : null;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        final JSONObject json = super.toJson();
        // JSONObject.put with a null value removes the key, so a null field is left out and reads
        // back as null.
        json.put("tag", tag);
        json.put("script", script);
        return json;
    }


}
