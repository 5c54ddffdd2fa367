/*
 * Empty marker interface; it declares no methods or constants.
 */
package com.gallavik.xdrop;

public interface SessionMarker {
}
