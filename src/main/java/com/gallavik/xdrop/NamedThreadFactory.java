/*
 * Creates threads that all take the same name, with no counter added, and the daemon setting
 * chosen when the factory is built.
 */
package com.gallavik.xdrop;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final String namePrefix;
    public final boolean daemon;
    
    public NamedThreadFactory(String namePrefix2, boolean daemon2) {
        this.namePrefix = namePrefix2;
        this.daemon = daemon2;
    }
    
    @Override
    public final Thread newThread(Runnable runnable) {
        Thread t = new Thread(runnable, namePrefix);
        t.setDaemon(daemon);
        return t;
    }
}
