package com.gallavik.xdrop;

/**
 * The view a transition runs on (Reader.transition; ImageViewTarget implements it); it declares no methods, so callers cast to ImageViewTarget.
 */
public interface TransitionViewAdapter {
}
