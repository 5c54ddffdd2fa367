/*
 * Final class with no fields or methods, so instances hold no state.
 */
package com.gallavik.xdrop;

public final class EmptyMarker2 {
}
