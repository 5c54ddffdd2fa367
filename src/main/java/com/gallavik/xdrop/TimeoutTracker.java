package com.gallavik.xdrop;

/**
 * An observer of the discovery controller: its state changes (onStatus) and the name of the
 * network this phone is on, or null (onMessage).
 */
public interface TimeoutTracker {
    void onStatus(int state, boolean changed);

    void onMessage(String name);
}
