package com.gallavik.xdrop;

/**
 * The request options the avatar loader builds.
 */
public class RequestOptionsApplier extends SingletonState {
}
