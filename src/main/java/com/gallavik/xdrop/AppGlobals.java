/*
 * Holds one shared RequestTracker, created with argument 0, for app-wide access.
 */
package com.gallavik.xdrop;

public abstract class AppGlobals {
   public static final RequestTracker defaultInstance = new RequestTracker(0);
}
