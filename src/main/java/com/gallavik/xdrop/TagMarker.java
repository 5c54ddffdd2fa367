/*
 * Marker interface that declares no methods.
 */
package com.gallavik.xdrop;

public interface TagMarker {
}
