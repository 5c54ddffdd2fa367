package com.gallavik.xdrop;

/**
 * Turns a decoded resource into the resource the request asked for (for example a bitmap into a
 * drawable); a transcoder may hand the resource back unchanged.
 */
public interface ResourceTranscoder {
    Resource transcode(Resource resource, Options options);
}
