/*
 * Declares no methods, so implementing it adds only a type.
 */
package com.gallavik.xdrop;

public interface Marker {
}
