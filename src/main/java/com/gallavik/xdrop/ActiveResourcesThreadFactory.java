/*
 * Creates threads named "glide-active-resources", each running the given task wrapped in a
 * DispatchRunnable built with kind 0.
 */
package com.gallavik.xdrop;

import java.util.concurrent.ThreadFactory;

public final class ActiveResourcesThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(new DispatchRunnable(0, runnable), "glide-active-resources");
    }
}
