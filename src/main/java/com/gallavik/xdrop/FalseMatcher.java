package com.gallavik.xdrop;

/**
 * transition always returns false (no animation: the target sets the resource), and INSTANCE is the shared instance.
 */
public final class FalseMatcher implements Reader {
    public static final FalseMatcher INSTANCE = new FalseMatcher();
    public static final TaskDispatcher POOL = new TaskDispatcher(17);

    @Override
    public final boolean transition(Object obj, TransitionViewAdapter target) {
        return false;
    }
}
