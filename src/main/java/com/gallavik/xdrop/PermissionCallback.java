package com.gallavik.xdrop;

import java.util.HashSet;
import java.util.Set;

/**
 * One permission request registered with AppPermissions. It waits for an answer for every
 * permission asked: execute() runs once all are granted (or unknown to the platform), cancel()
 * as soon as one is denied. Either ends the request.
 */
public abstract class PermissionCallback {
    /** Answer codes of onPermissionResult. */
    public static final int GRANTED = 1;
    public static final int DENIED = 2;
    public static final int UNKNOWN = 3;

    public final Set<String> pending = new HashSet<>(1);
    public boolean finished;

    /** All asked permissions granted. */
    public abstract void execute();

    /** One asked permission denied. */
    public abstract void cancel();

    /** Called by AppPermissions before the request is made. */
    public synchronized void onRequest(String[] permissions) {
        for (String permission : permissions) {
            pending.add(permission);
        }
    }

    /** An Android grant result (0 granted) for one permission; true once the request is over. */
    public synchronized boolean onResult(int grantResult, String permission) {
        return onPermissionResult(grantResult == 0 ? GRANTED : DENIED, permission);
    }

    /** One answer (GRANTED, DENIED or UNKNOWN); true once the request is over. */
    public synchronized boolean onPermissionResult(int code, String permission) {
        if (finished) {
            return true;
        }
        pending.remove(permission);
        if (code == DENIED) {
            finished = true;
            cancel();
            return true;
        }
        if (pending.isEmpty()) {
            finished = true;
            execute();
            return true;
        }
        return false;
    }
}
