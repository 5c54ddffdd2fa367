// Stand-in for the IronSource ad SDK, not the SDK: the controller that hands messages to callbacks.
package com.ironsource;

import android.app.Activity;

import com.ironsource.sdk.controller.f;

import org.json.JSONException;
import org.json.JSONObject;

public class ga {

    /** Delivers a message to the callback. */
    public static void e(ga owner, s7 message, f.a callback) throws JSONException {
        callback.a(message.name, message.params == null ? new JSONObject() : message.params);
    }

    /** Reports the activity the controller now runs in. */
    public static void f(ga owner, Activity activity, f.a callback) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("activity", activity == null ? "" : activity.getClass().getName());
        callback.a("onActivityChanged", params);
    }
}
