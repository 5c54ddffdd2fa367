package com.gallavik.xdrop;

/**
 * Cross-fade factory: a fade of the given duration, none for memory-cache hits.
 */
public final class ImageTransitionFactory implements ReaderFactory {
    public final ReaderProvider provider;

    public ImageTransitionFactory(int duration, boolean crossFade) {
        this.provider = new ReaderProvider(duration, crossFade);
    }

    @Override
    public Reader select(int key, boolean exec) {
        return provider.select(key, exec);
    }
}
