package com.gallavik.xdrop;

/**
 * The no-op transition: the target sets the resource directly.
 */
public final class EmptyState implements Reader {
    public static final EmptyState INSTANCE = new EmptyState();

    @Override
    public boolean transition(Object resource, TransitionViewAdapter target) {
        return false;
    }
}
