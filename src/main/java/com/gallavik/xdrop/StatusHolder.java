package com.gallavik.xdrop;

/** A status value shared between a Wi-Fi monitor client and its callbacks. */
public final class StatusHolder {
    public volatile int value;

    public StatusHolder(int value) {
        this.value = value;
    }
}
