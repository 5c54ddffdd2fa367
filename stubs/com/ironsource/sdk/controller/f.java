// Stand-in for the IronSource ad SDK, not the SDK: the controller's message callback type.
package com.ironsource.sdk.controller;

import org.json.JSONException;
import org.json.JSONObject;

public class f {
    public interface a {
        void a(String message, JSONObject params) throws JSONException;
    }
}
