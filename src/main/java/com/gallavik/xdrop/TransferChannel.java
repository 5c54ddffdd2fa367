/*
 * Enumerates transfer channels, each with a string value that toString returns, and lookup maps
 * those strings back to the constants.
 */
package com.gallavik.xdrop;

import java.util.HashMap;

public enum TransferChannel {
  TCP("tcp"),
  AIRDROP("airdrop"),
  OPTIMIZE_PROGRESS("optimize_progress");

  public static final HashMap<String, TransferChannel> lookup = new HashMap<>();

  static {
    // Runs once at class initialization, after every constant exists, so lookup holds all three.
    for (TransferChannel c : TransferChannel.values()) {
      TransferChannel.lookup.put(c.toString(), c);
    }
  }

  public final String value;

  private TransferChannel(String name) {
    this.value = name;
  }
    
    @Override
    public final String toString() {
        return this.value;
    }
}
