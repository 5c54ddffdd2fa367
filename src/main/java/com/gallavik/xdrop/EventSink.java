/*
 * Interface with no members, so implementing it adds only the type.
 */
package com.gallavik.xdrop;

public interface EventSink {
}
