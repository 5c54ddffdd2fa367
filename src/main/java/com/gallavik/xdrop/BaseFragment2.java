/*
 * Declares no members, so implementing it only marks a type.
 */
package com.gallavik.xdrop;

public interface BaseFragment2 {}
