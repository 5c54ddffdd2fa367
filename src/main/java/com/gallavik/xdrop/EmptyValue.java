/*
 * Serializable type with one shared instance.
 */
package com.gallavik.xdrop;

import java.io.Serializable;

public final class EmptyValue implements Serializable {
  public static final EmptyValue INSTANCE = new EmptyValue();
}
