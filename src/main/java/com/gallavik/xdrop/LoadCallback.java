package com.gallavik.xdrop;

/**
 * Run once a content page has finished loading its items (the load tasks keep it as a Runnable
 * and call it when the list is ready). Callers that need no notice pass null.
 */
public interface LoadCallback extends Runnable {
}
