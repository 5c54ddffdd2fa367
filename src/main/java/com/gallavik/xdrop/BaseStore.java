/*
 * Declares an abstract subclass of ToastUtil that adds no members.
 */
package com.gallavik.xdrop;

public abstract class BaseStore extends ToastUtil
{
}
