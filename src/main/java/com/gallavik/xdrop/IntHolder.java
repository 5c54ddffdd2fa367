/*
 * Wraps an int by passing it unchanged to the DlgManager constructor.
 */
package com.gallavik.xdrop;

public final class IntHolder extends DlgManager {
  public IntHolder(int value) {
    super(value);
  }
}
