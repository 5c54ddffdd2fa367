// Stand-in for the IronSource ad SDK, not the SDK: one controller message (name and parameters).
package com.ironsource;

import org.json.JSONObject;

public class s7 {
    public final String name;
    public final JSONObject params;

    public s7(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }
}
