package com.gallavik.xdrop;

/** A server job picked by kind: kind 9 runs the accept loop of an HttpUrlBuilder server. */
public final class TimeoutRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public TimeoutRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 9) {
            HttpUrlBuilder.acceptLoop((HttpUrlBuilder) target);
        }
    }
}
