package com.gallavik.xdrop;

import android.content.Context;
import android.view.View;

/** The footer part of a session group row; shown or hidden with the row's other parts. */
public final class FooterItemView extends BaseItemView {
    public FooterItemView(Context context, View view) {
        super(context, view);
    }
}
