package com.gallavik.xdrop;

/**
 * Marker interface with no methods.
 */
public interface OptionalMarker {
}
