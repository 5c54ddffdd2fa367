package com.gallavik.xdrop;

/**
 * matches always returns false, and INSTANCE is the shared instance.
 */
public final class FalseMatcher implements ResultState {
    public static final FalseMatcher INSTANCE = new FalseMatcher();
    public static final TaskDispatcher POOL = new TaskDispatcher(17);

    @Override
    public final boolean matches(Object obj, MarkerInterface2 markerInterface2) {
        return false;
    }
}
