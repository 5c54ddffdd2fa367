package com.gallavik.xdrop;

import android.view.View;

import com.gallavik.xdrop.base.BaseTitleFragment;

/**
 * Click listener of the title bar buttons of a {@link BaseTitleFragment}. Tags: 0 the right text
 * button, 1 the right image button, 2 the return button.
 */
public final class TitleClickListener implements View.OnClickListener {

    public final BaseTitleFragment fragment;
    public final int tag;

    public TitleClickListener(BaseTitleFragment fragment, int tag) {
        this.fragment = fragment;
        this.tag = tag;
    }

    @Override
    public void onClick(View v) {
        // Only the return button has a hook in the base fragment; the right buttons stay hidden
        // in its layout and have no action of their own.
        if (tag == 2) {
            fragment.onTitleAction();
        }
    }
}
