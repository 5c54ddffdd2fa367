/*
 * Abstract class that adds no members of its own to ApkUriProvider.
 */
package com.gallavik.xdrop;

public abstract class AbstractBaseItem extends ApkUriProvider {
}
