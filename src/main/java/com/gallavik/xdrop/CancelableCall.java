package com.gallavik.xdrop;

/** A call that a timeout can stop. */
public interface CancelableCall {
    void cancel();
}
