/*
 * Abstract subclass of ToastUtil that declares no members of its own.
 */
package com.gallavik.xdrop;

public abstract class AbstractJob extends ToastUtil {
}
