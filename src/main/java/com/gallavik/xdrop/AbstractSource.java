/*
 * Abstract base type that declares no fields or methods.
 */
package com.gallavik.xdrop;

public abstract class AbstractSource {
}
