/*
 * Runs background jobs requested by intent. sendJobIntent starts the service with the handler
 * type's name and an optional cookie as extras. onStartCommand counts each request and queues a
 * JobRunnable on the shared threads. runJobHandler, called directly or through dispatchJob, picks
 * a handler from the type's ordinal and passes it the service, the intent and the cookie.
 */
package com.gallavik.xdrop.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.gallavik.xdrop.DefaultJobHandler;
import com.gallavik.xdrop.JobHandlerType;
import com.gallavik.xdrop.JobRunnable;
import com.gallavik.xdrop.JobServiceBinder;
import com.gallavik.xdrop.LocalMediaJobHandler;
import com.gallavik.xdrop.LogTagUtils;
import com.gallavik.xdrop.ServiceHandlerFactory;
import com.gallavik.xdrop.ThreadUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class MainJobService extends Service {

    /**
     * Incremented once for every start request that carries an intent.
     */
    public AtomicInteger jobCount = new AtomicInteger(0);
    public JobServiceBinder binder = new JobServiceBinder(this);
    public String logTag = null;


    /**
     * Ordinal 0 maps to LocalMediaJobHandler, 1 to the ServiceHandlerFactory handler and 2 to
     * DefaultJobHandler; only those three ordinals produce a handler.
     */
    public final void runJobHandler(Intent intent, JobHandlerType handlerType, String cookie) {
        // Selects the handler by the position of the job type.
        int ordinal = handlerType.ordinal();
        (ordinal != 0 ? ordinal != 1 ? ordinal != 2 ? null : new DefaultJobHandler() : ServiceHandlerFactory.getHandler() : new LocalMediaJobHandler()).handle(this, intent, cookie);
    }


    public static void dispatchJob(MainJobService service, Intent intent, JobHandlerType type, String cookie) {
        service.runJobHandler(intent, type, cookie);
    }

    public static void sendJobIntent(Context ctx, JobHandlerType type, String cookie) {
        try {
            Intent jobIntent = new Intent(ctx, MainJobService.class);
            // The type is sent in its string form. The cookie extra is left out when it is null or
            // empty, so the reading side has to treat it as optional.
            jobIntent.putExtra("HandlerType", type.toString());
            if (!TextUtils.isEmpty(cookie)) {
                jobIntent.putExtra("HandlerCookie", cookie);
            }
            // Any exception from startService is swallowed, so the caller is never told that a
            // start failed.
            ctx.startService(jobIntent);
        } catch (Exception e) {
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no job, so nothing is counted or queued.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        jobCount.incrementAndGet();
        // The log tag is built once, on the first job, and reused after that.
        if (logTag == null) {
            logTag = LogTagUtils.createTag(MainJobService.class.getName());
        }

        // Queued so that the handler runs off the main thread.
        ThreadUtils.enqueue(new JobRunnable(this, "job_service", intent));
        return super.onStartCommand(intent, flags, startId);
    }


}
