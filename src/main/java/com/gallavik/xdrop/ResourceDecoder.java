/*
 * Decoder contract: first ask canDecode for a source, then decode it into a Resource at a
 * requested width and height.
 */
package com.gallavik.xdrop;

import java.io.IOException;

public interface ResourceDecoder {
    boolean canDecode(Object obj, Options options) throws IOException;

    Resource decode(Object obj, int width, int height, Options options) throws IOException;
}
