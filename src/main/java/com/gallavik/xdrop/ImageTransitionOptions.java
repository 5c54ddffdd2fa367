package com.gallavik.xdrop;

/**
 * TransitionOptions for drawable requests; the factory field takes precedence.
 */
public final class ImageTransitionOptions extends TransitionOptions {
    public ReaderFactory factory;

    @Override
    public ReaderFactory getTransitionFactory() {
        return factory != null ? factory : transitionFactory;
    }
}
