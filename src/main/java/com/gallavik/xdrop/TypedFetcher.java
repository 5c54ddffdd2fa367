/*
 * Extends Tag with one method that reports a data Class.
 */
package com.gallavik.xdrop;

public interface TypedFetcher extends Tag {
    Class getDataClass();
}
