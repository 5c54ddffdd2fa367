package com.gallavik.xdrop;

/**
 * One image load bound to a target: begin starts it, clear cancels it and releases the target.
 */
public interface Request {
    void begin();

    void clear();

    boolean isRunning();

    boolean isComplete();

    boolean isCleared();
}
