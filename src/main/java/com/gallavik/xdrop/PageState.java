package com.gallavik.xdrop;

/**
 * Page switching state of the transfer screen: the running slide (animator, null when none), the
 * lag of the incoming page behind the outgoing one (offset, in page widths) and the width the
 * pages slide by (state, set from the screen width on create).
 */
public final class PageState {
    public AnimatedRow animator;
    public float offset = 1f;
    public int state;
}
