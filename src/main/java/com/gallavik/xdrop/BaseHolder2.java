/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.gallavik.xdrop;

public abstract class BaseHolder2 {
}
