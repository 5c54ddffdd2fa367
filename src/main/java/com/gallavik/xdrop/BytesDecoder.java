package com.gallavik.xdrop;

/**
 * Contract for turning raw bytes into an object and naming the resulting resource class.
 */
public interface BytesDecoder {
    Class getResourceClass();

    Object decode(byte[] data);
}
