/*
 * Enumerates platforms by string value; the static block indexes every constant in lookup under
 * its toString result, allowing lookup by name.
 */
package com.gallavik.xdrop;

import java.util.HashMap;

public enum Platform {
  ANDROID("android"),
  UNKNOWN("");

  public static final HashMap<String, Platform> lookup = new HashMap<>();

  static {
    for (Platform s : Platform.values()) {
      Platform.lookup.put(s.toString(), s);
    }
  }

  public final String value;

  private Platform(String name) {
    this.value = name;
  }

  @Override
  public final String toString() {
    return this.value;
  }
}
