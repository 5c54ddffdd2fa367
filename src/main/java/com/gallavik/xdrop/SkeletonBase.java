/*
 * Declares an empty abstract base class with no members.
 */
package com.gallavik.xdrop;

public abstract class SkeletonBase {
}
