package com.gallavik.xdrop;

/**
 * Which transition a request plays when its image arrives.
 */
public class TransitionOptions {
    public ReaderFactory transitionFactory;

    public ReaderFactory getTransitionFactory() {
        return transitionFactory;
    }
}
