package com.gallavik.xdrop;

/**
 * The request options the avatar loader builds with the short setter names.
 */
public class RequestOptionsApplier extends SingletonState {
}
