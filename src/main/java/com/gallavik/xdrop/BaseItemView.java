package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

/**
 * Base of the row views in the session lists: the view it drives (contentView) and its context.
 * It observes a model; a change calls onDataChanged.
 */
public abstract class BaseItemView implements Observer {
    public final Context context;
    public final View view;
    public View contentView;
    /** Where the row's actions go. */
    public TransListener listener;

    public BaseItemView(Context context, View view) {
        this.context = context;
        this.view = view;
        this.contentView = view;
    }

    @Override
    public void update(Observable observable, Object arg) {
        onDataChanged(observable, arg);
    }

    /** Redraws after the observed model changed; arg says what changed. */
    public void onDataChanged(Observable observable, Object arg) {
    }

    /** Shows or hides the row's view. */
    public void setVisibilityState(int visibility) {
        setVisibility(visibility);
    }

    public void setVisibility(int visibility) {
        if (contentView != null) {
            contentView.setVisibility(visibility);
        }
    }
}
