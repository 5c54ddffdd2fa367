/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.gallavik.xdrop;

public interface ItemMarker {
}
