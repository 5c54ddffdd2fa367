package com.gallavik.xdrop;

public final class IntHolder extends LocalBroadcastHelper {
  /**
   * Passes the int straight to LocalBroadcastHelper and adds no state of its own.
   */
  public IntHolder(int value) {
    super(value);
  }
}
