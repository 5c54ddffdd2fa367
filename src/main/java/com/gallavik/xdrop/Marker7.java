/*
 * Empty interface; implementing types gain no members from it.
 */
package com.gallavik.xdrop;

public interface Marker7 {}
