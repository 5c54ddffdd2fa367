/*
 * Final class with no fields, methods or declared constructors.
 */
package com.gallavik.xdrop;

public final class PlaceholderHolder {
}
