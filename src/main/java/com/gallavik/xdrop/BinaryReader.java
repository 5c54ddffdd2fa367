/*
 * Reads shorts and ints and skips bytes from a binary source.
 */
package com.gallavik.xdrop;

import java.io.IOException;

public interface BinaryReader {
    short readShort() throws IOException;

    int readInt() throws IOException;

    long skip(long bytes) throws IOException;
}
