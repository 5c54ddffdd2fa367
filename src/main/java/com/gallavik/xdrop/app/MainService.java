/*
 * Runs as a started and bound service. startJob builds an Intent whose JobType string is picked
 * from an int code, and onStartCommand hands each non-null delivered intent to a DispatchTask2 run
 * on a pool. The first such command creates a random session id and records it with the class name
 * in ConcurrentRegistry2's registry, and later commands keep that id. startCount tracks how many
 * commands were handled.
 */
package com.gallavik.xdrop.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.gallavik.xdrop.ConcurrentRegistry2;
import com.gallavik.xdrop.DelayedTaskUtils;
import com.gallavik.xdrop.DispatchTask2;
import com.gallavik.xdrop.ServiceBinder;

import java.lang.ref.WeakReference;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class MainService extends Service {

    public static final int DEFAULT_STATE = 0;

    /**
     * Counts only onStartCommand calls that carried a non-null intent.
     */
    public final AtomicInteger startCount = new AtomicInteger(0);

    public final ServiceBinder binder;
    public String sessionId;

    public MainService() {
        binder = new ServiceBinder();
        new WeakReference<>(this);
        sessionId = null;
    }

    /**
     * Codes 1, 2 and 3 map to JobType Notification, LOCAL_MEDIA and AD, and any other code returns
     * before startService. A null or empty content adds no JobData extra. Any exception, such as a
     * refused service start, is swallowed, so callers like the broadcast receiver never see it.
     */
    public static void startJob(Context context, int job, String content) {
        try {
            Intent intent = new Intent(context, MainService.class);
            switch (job) {
                case 1:
                    intent.putExtra("JobType", "Notification");
                    break;
                case 2:
                    intent.putExtra("JobType", "LOCAL_MEDIA");
                    break;
                case 3:
                    intent.putExtra("JobType", "AD");
                    break;
                default:
                    // Unknown job types are not started
                    return;
            }
            if (!TextUtils.isEmpty(content)) intent.putExtra("JobData", content);
            context.startService(intent);
        } catch (Exception ignore) {
        }
    }

    @Override
    public final IBinder onBind(final Intent intent) {
        return binder;
    }

    @Override
    public final int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (null == intent) {
            // A null intent skips counting, session setup and dispatch.
            return super.onStartCommand(null, flags, startId);
        }
        startCount.incrementAndGet();
        // The id is made once per service instance, so three commands register one UUID, not
        // three.
        if (sessionId == null) {
            String className = MainService.class.getName();
            String id = UUID.randomUUID().toString();
            ConcurrentRegistry2.registry.put(id, className);
            sessionId = id;
        }
        // Dispatch runs off the calling thread, and super's return value still decides the
        // service's restart mode.
        DelayedTaskUtils.postWithPoolNow(new DispatchTask2(this, intent, 2));
        return super.onStartCommand(intent, flags, startId);
    }

}
