package com.gallavik.xdrop;

public class LocalBroadcastHelper {
    public LocalBroadcastHelper() {}
    public LocalBroadcastHelper(int kind) {}
}
