/*
 * Abstract ApkUriProvider subclass that adds no members of its own.
 */
package com.gallavik.xdrop;

public abstract class SharedTaskBase extends ApkUriProvider {
}
