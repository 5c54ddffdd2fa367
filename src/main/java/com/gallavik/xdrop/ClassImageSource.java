package com.gallavik.xdrop;

/**
 * Names the decoder class an image load instantiates (by its public no-argument constructor) for
 * each image.
 */
public final class ClassImageSource {
    public final Class decoderClass;

    public ClassImageSource(Class decoderClass) {
        this.decoderClass = decoderClass;
    }
}
