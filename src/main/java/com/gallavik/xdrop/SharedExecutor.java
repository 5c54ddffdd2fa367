/*
 * Holds one process-wide ButtonListeners instance, built with 14 when the class loads.
 */
package com.gallavik.xdrop;

public abstract class SharedExecutor {
    public static final ButtonListeners EXECUTOR = new ButtonListeners(14);
}
