/*
 * An empty interface with no members, used only to mark the types that implement it.
 */
package com.gallavik.xdrop;

public interface Marker3 {
}
