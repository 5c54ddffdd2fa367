// Stand-in for the IronSource ad SDK, not the SDK: a deferred controller call that gets the callback.
package com.ironsource.sdk.controller;

import org.json.JSONException;

public class l {
    public interface a {
        void a(f.a callback) throws JSONException;
    }
}
