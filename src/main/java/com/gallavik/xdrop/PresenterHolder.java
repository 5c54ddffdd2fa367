package com.gallavik.xdrop;

/**
 * Holds the object a callback works for, picked by kind; the content pager hands its pages one of
 * these (kind 0, presenter the ContentManager) as their load listener, so a page's load request is
 * queued on the pager's tracker. presenter and target are the same object.
 */
public final class PresenterHolder implements DropMarker {
    public final int kind;
    public final Object presenter;
    public final Object target;

    public PresenterHolder(int kind, Object presenter) {
        this.kind = kind;
        this.presenter = presenter;
        this.target = presenter;
    }
}
