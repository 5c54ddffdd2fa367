package com.gallavik.xdrop;

/** Told when a zoomable image view could not decode its image. */
public interface LoadFailureHandler {
    void handleFailure();
}
