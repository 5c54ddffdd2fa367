package com.gallavik.xdrop;

import java.io.Serializable;

/**
 * Hears how installing the app's baseline profile went: a numbered result (with a Throwable as
 * extra for the failures) and the diagnostic that the profile is compressed. A posted message
 * (what, payload) is handed over as a result.
 */
public interface ResourceConfig {
    void onResultReceived(int result, Serializable extra);

    void onDiagnosticReceived();

    default void handleMessage(int what, Serializable payload) {
        onResultReceived(what, payload);
    }
}
