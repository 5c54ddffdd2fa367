/*
 * Declares an empty interface with no methods or constants.
 */
package com.gallavik.xdrop;

public interface EmptyMarker3 {

}
