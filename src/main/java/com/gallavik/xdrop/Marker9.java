package com.gallavik.xdrop;

/**
 * Empty marker interface; it declares no methods for implementers.
 */
public interface Marker9 {
}
