package com.gallavik.xdrop;

/**
 * A transition: shows resource on target. Returns true when it set the resource itself, false
 * when the target must set it.
 */
public interface Reader {
    boolean transition(Object resource, TransitionViewAdapter target);
}
