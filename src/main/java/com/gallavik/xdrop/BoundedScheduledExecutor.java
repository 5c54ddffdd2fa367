/*
 * Scheduled thread pool whose core size and rejection handler come from the caller; DEFAULT_FLAGS
 * is a public constant of zero.
 */
package com.gallavik.xdrop;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public final class BoundedScheduledExecutor extends ScheduledThreadPoolExecutor {

    public static final int DEFAULT_FLAGS = 0;

    public BoundedScheduledExecutor(int i, RejectedExecutionHandler rejectedExecutionHandler) {

        super(i, rejectedExecutionHandler);
    }

}
