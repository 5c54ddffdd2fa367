package com.gallavik.xdrop;

/**
 * Turns a model (a Uri, a URL, a file, a FileItem...) into the key and the fetcher of its data.
 * handles says whether this loader takes the model at all; buildLoadData may still answer null.
 */
public interface ModelLoader {
    CacheKeyBundle buildLoadData(Object model, int width, int height, Options options);

    boolean handles(Object model);
}
