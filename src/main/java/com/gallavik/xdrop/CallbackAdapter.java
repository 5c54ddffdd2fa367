/*
 * Adapts a callback interface to two static entry points of the owner class, using kind to choose
 * which call receives the stored argument.
 */
package com.gallavik.xdrop;

import android.app.Activity;

import com.ironsource.sdk.controller.f;
import com.ironsource.sdk.controller.l;

import org.json.JSONException;

public final class CallbackAdapter implements l.a {
    public final int kind;
    public final com.ironsource.ga owner;
    public final Object argument;

    public CallbackAdapter(com.ironsource.ga owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }

    @Override
    public final void a(f.a callback) throws JSONException {
        // Kind 0 casts argument to s7 and calls e; any other kind casts it to Activity and calls
        // f, so a mismatched argument fails with ClassCastException.
        switch (this.kind) {
            case 0:
                com.ironsource.ga.e(this.owner, (com.ironsource.s7) this.argument, callback);
                return;
            default:
                com.ironsource.ga.f(this.owner, (Activity) this.argument, callback);
        }
    }
}
