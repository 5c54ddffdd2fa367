package com.gallavik.xdrop;

/**
 * Told a target's size once known (ImageTarget.getSize); it declares no members, so callers cast to SingleRequest.
 */
public interface SizeReadyCallback {
}
