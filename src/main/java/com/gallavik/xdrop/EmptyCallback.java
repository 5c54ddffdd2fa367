/*
 * Marker interface that declares no methods and adds no behaviour.
 */
package com.gallavik.xdrop;

public interface EmptyCallback {
}
