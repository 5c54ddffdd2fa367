package com.gallavik.xdrop;

/**
 * Adds no members to BaseCallback.
 */
public interface TaskCallback2 extends BaseCallback {
}
