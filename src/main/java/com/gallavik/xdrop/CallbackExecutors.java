/*
 * Holds two stateless executors that share only one Handler on the main looper, created when the
 * class loads.
 */
package com.gallavik.xdrop;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Where load results are delivered: DEFAULT posts to the main thread, DIRECT runs in place.
 */
public final class CallbackExecutors {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static final Executor DEFAULT = new Executor() {
        @Override
        public void execute(Runnable command) {
            // On the main thread the command runs before execute returns, rather than queueing
            // behind messages already posted, so callbacks keep their order with the caller's own
            // work.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                command.run();
            } else {
                MAIN.post(command);
            }
        }
    };

    public static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private CallbackExecutors() {
    }
}
