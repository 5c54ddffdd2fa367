package com.gallavik.xdrop;

/**
 * Declares no methods; used only as a type.
 */
public interface MarkerInterface2 {
}
