package com.gallavik.xdrop;

public class PostRunnable {
    public PostRunnable(Object... a) {
    }
}
