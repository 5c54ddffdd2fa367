package com.gallavik.xdrop;

import android.content.Context;
import android.content.ServiceConnection;

import java.util.HashSet;

/**
 * The screens that are alive (class names; a screen adds itself when created and removes itself
 * when destroyed) and the screens' bindings to TranService (made through NotificationController,
 * so the service knows it is in use).
 */
public final class ActivityRegistry {
    public static final HashSet<String> activities = new HashSet<>();
    /** The same set, under the names other screens read it by. */
    public static final HashSet<String> activityNames = activities;
    public static final HashSet<String> activeActivities = activities;

    private ActivityRegistry() {
    }

    /** Binds the service for a screen; the connection hears when it is bound. */
    public static void register(Context context, ServiceConnection connection) {
        NotificationController.register(context, connection);
    }

    /** Undoes the newest binding made with this context. */
    public static void release(Context context) {
        NotificationController.unregister(context);
    }
}
