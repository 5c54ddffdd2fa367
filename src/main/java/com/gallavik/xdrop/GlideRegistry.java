package com.gallavik.xdrop;

import java.util.ArrayList;

/**
 * What the app's image loader module adds to the loader (registerComponents): model loaders by
 * model and data class, encoders, and decoders by bucket; it also hands out the loader's bitmap
 * pool.
 */
public final class GlideRegistry {
    public final BitmapPool bitmapPool;
    public final DecoderRegistry decoderRegistry = new DecoderRegistry();
    /** Each entry is {model class, data class, loader factory}, in registration order. */
    public final ArrayList<Object[]> loaders = new ArrayList<Object[]>();
    public final ArrayList<Object> encoders = new ArrayList<Object>();

    public GlideRegistry(BitmapPool bitmapPool) {
        this.bitmapPool = bitmapPool;
    }

    public BitmapPool getBitmapPool() {
        return bitmapPool;
    }

    /** Adds a loader factory for models of modelClass that yields dataClass. */
    public synchronized void register(Class modelClass, Class dataClass, Object factory) {
        loaders.add(new Object[]{modelClass, dataClass, factory});
    }

    public synchronized void addEncoder(Object encoder) {
        encoders.add(encoder);
    }
}
