/*
 * Declares an empty final class that has no fields or methods.
 */
package com.gallavik.xdrop;

public final class EmptyStub {
}
