/*
 * Marker interface that adds no members to BaseDelegate.
 */
package com.gallavik.xdrop;

public interface LazyDelegate extends BaseDelegate
{
}
