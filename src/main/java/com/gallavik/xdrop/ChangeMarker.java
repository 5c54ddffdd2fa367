/*
 * Empty interface with no methods, usable only as a type tag.
 */
package com.gallavik.xdrop;

public interface ChangeMarker {

}
