/*
 * Holds one static ConcurrentHashMap shared app-wide; it rejects null keys and values.
 */
package com.gallavik.xdrop;

import java.util.concurrent.ConcurrentHashMap;

public abstract class ConcurrentRegistry2 {

  public static final ConcurrentHashMap registry = new ConcurrentHashMap();

}
