/*
 * Marker interface that declares no methods for its implementers to provide.
 */
package com.gallavik.xdrop;

public interface PhotoLoadListener {
}
