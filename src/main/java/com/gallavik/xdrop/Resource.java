package com.gallavik.xdrop;

/**
 * A decoded value (Bitmap, Drawable) with its size in bytes; release gives its memory back.
 */
public interface Resource {
    Class getType();

    Object get();

    int getCount();

    void release();
}
