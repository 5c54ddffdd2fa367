package com.gallavik.xdrop;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Build;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screen bindings to TranService. activeCount is the number of live bindings, so background work
 * can tell whether any screen still uses the service.
 */
public final class NotificationController {
    public static final AtomicInteger activeCount = new AtomicInteger(0);
    private static final HashMap<Context, ArrayList<ServiceConnection>> CONNECTIONS = new HashMap<>();

    private NotificationController() {
    }

    public static void register(Context context, ServiceConnection connection) {
        if (ForegroundRegistry.bind(CONNECTIONS, context, connection)) {
            activeCount.incrementAndGet();
        }
    }

    /** Undoes the newest registration made with this context. */
    public static void unregister(Context context) {
        if (ForegroundRegistry.unbind(CONNECTIONS, context)) {
            activeCount.decrementAndGet();
        }
    }

    /** Whether an activity of this class is the top or the root of one of this app's tasks. */
    @SuppressWarnings("deprecation")
    public static boolean isActivityOpen(Class<? extends Activity> activityClass) {
        Context context = AppContext.context;
        if (context == null || activityClass == null) {
            return false;
        }
        String name = activityClass.getName();
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (manager == null) {
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                for (ActivityManager.AppTask task : manager.getAppTasks()) {
                    ActivityManager.RecentTaskInfo info = task.getTaskInfo();
                    if (matches(info.topActivity, name) || matches(info.baseActivity, name)) {
                        return true;
                    }
                }
            } else {
                List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(10);
                if (tasks != null) {
                    for (ActivityManager.RunningTaskInfo info : tasks) {
                        if (matches(info.topActivity, name) || matches(info.baseActivity, name)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
            // A task that went away while being read counts as not open.
        }
        return false;
    }

    private static boolean matches(ComponentName component, String className) {
        return component != null && className.equals(component.getClassName())
                && component.getPackageName().equals(AppContext.context.getPackageName());
    }
}
