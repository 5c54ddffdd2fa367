/*
 * Declares a second empty marker interface, also without any members.
 */
package com.gallavik.xdrop;

public interface ReservedMarkerTwo {
}
