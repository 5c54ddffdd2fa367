package com.gallavik.xdrop;

public final class ThreadNode {
  /**
   * Shared marker node. The int constructor leaves its thread null.
   */
  public static final ThreadNode SENTINEL = new ThreadNode(0);

  public volatile Thread thread;
  public volatile ThreadNode next;

  public ThreadNode() {
    // Records the constructing thread through the atomic helper.
    Future2.atomicHelper.putThread(this, Thread.currentThread());
  }

  // Used for the sentinel; records no thread.
  public ThreadNode(int i) {
  }
}
