/*
 * Interface for a held value that exposes the value itself, its Class, an int count and a release
 * step.
 */
package com.gallavik.xdrop;

public interface Callbacks {

    Object get();

    Class getType();

    int getCount();

    void release();

}
