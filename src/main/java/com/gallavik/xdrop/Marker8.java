/*
 * Empty interface that declares no methods for implementers.
 */
package com.gallavik.xdrop;

public interface Marker8 {
}
