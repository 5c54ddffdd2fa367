package com.gallavik.xdrop;

/**
 * Empty marker interface that declares no methods for implementers.
 */
public interface ViewMarker {
}
