/*
 * Plain mutable holder for a connection's retry count and its failed, enabled and connected flags.
 */
package com.gallavik.xdrop;

public final class ConnectionFlags {
    public int retryCount;
    public boolean failed;
    public boolean enabled;
    public boolean connected;

    public ConnectionFlags() {
    }
}
