package com.gallavik.xdrop;

/**
 * Declares no members; implementing it adds no methods or state.
 */
public interface Marker6
{
}
