/*
 * Shared atomic id counter starting at zero and an initialization flag starting false, both
 * updatable across threads without locks.
 */
package com.gallavik.xdrop;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public abstract class Counters {
    public static final AtomicLong idCounter = new AtomicLong(0);
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
}
