package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;

/**
 * A row view of the session list bound to one model (a section, a transfer row, a message).
 * data is the bound model; the adapter adds the view as its observer.
 */
public abstract class ExpandChild extends BaseItemView {
    public BaseException data;

    public ExpandChild(Context context, View view) {
        super(context, view);
    }

    /** Shows the model and keeps it in data. */
    public abstract void bind(BaseException model);
}
