package com.gallavik.xdrop;

/**
 * Marker interface; it declares no methods.
 */
public interface MarkerInterface4 {
}
